/*
 * Runs as a launcher rather than a check: it has no assertions and prints everything to standard
 * output. It asks the package manager for the launch intent, so whichever class the manifest names
 * gets started.
 */
package com.example.phone_app;

import android.content.Intent;
import android.net.Uri;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;

import embedding.FlutterHostActivity;

import messaging.CallContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, from the manifest's launcher entry (with -Dtel=NUMBER, as a tel:
 * VIEW intent to it), and prints the app's log, telecom's phone accounts and what was sent to Dart.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String tel = System.getProperty("tel");
        if (tel != null) {
            // Only action and data change; the component stays, so the same launcher activity
            // receives the tel: VIEW intent.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromParts("tel", tel, null));
        }
        // setup runs create, start and resume; asSubclass throws ClassCastException if the
        // launcher is not a FlutterHostActivity.
        FlutterHostActivity activity = (FlutterHostActivity) Robolectric
                .buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(FlutterHostActivity.class),
                        intent).setup().get();
        // Reads the log through ShadowLog under the same tag that AppLog uses.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneApp")) {
            System.out.println("log: " + item.msg);
        }
        for (PhoneAccount account : Shadows.shadowOf(app.getSystemService(TelecomManager.class)).getAllPhoneAccounts()) {
            System.out.println("phone account: " + account);
        }
        // Messages are grouped by channel; a CallContext prints as method and payload, and
        // anything else prints through its toString.
        activity.engine.executor.messenger.sentToDart.forEach((channel, sent) -> sent.forEach(message ->
                System.out.println("sent to Dart on " + channel + ": " + (message instanceof CallContext
                        ? ((CallContext) message).target + " " + ((CallContext) message).payload : message))));
    }
}
