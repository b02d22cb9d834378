/*
 * Holds only state: TelephonyMethodHandler puts a reply here before starting the role request, and
 * MainActivity reads it back when the activity result arrives.
 */
package com.example.phone_app;

import java.util.LinkedHashMap;

import callback.PendingResult;

/**
 * MainActivity's default dialer role requests: the replies that wait for an activity result, by
 * request code.
 */
public final class DialerRoleManager {
    public final MainActivity activity;
    /**
     * Keyed by request code; a put under a code already present replaces the earlier entry.
     */
    public final LinkedHashMap<Integer, PendingResult> pendingResults = new LinkedHashMap<>();

    public DialerRoleManager(MainActivity activity) {
        this.activity = activity;
    }
}
