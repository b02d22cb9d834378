/*
 * Sets static fields in AppState and CallMedia during Application.onCreate, which Android runs
 * before any activity, service or receiver of the process, so the call code finds them set
 * wherever it starts.
 */
package com.example.phone_app;

import android.app.Application;
import android.os.Vibrator;

import app.telephony.AppState;
import app.telephony.CallMedia;

import logging.AppLog;

/**
 * Runs first in every process of the app and gives the call code its application context and
 * vibrator.
 */
public final class PhoneApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logger.debug("PhoneApplication#init called");
        AppState.appContext = this;
        CallMedia.appContext = this;
        CallMedia.vibrator = getSystemService(Vibrator.class);
    }
}
