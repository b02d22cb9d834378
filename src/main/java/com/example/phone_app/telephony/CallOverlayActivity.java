/*
 * Hosts a Flutter view for the call overlay without owning its engine. provideFlutterEngine
 * returns whatever engine CallStateBridge creates or already holds, and
 * shouldDestroyEngineWithHost answers false, so that engine stays alive when this activity goes.
 * On creation and on each new intent, it reapplies the flags that let the window appear over the
 * lock screen and turn the display on.
 */
package com.example.phone_app.telephony;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import embedding.FlutterHostActivity;

import engine.EngineHandle;

import logging.AppLog;

import app.telephony.CallStateBridge;
import app.telephony.ScreenWake;

/**
 * The engine comes from CallStateBridge.instance rather than being built here, so every host
 * asking for one gets it from that single provider.
 */
public final class CallOverlayActivity extends FlutterHostActivity {
    @Override
    public EngineHandle provideFlutterEngine(FlutterHostActivity activity) {
        AppLog.logger.info("XXX - provideFlutterEngine");

        AppLog.logger.debug("CallOverlayActivity#provideFlutterEngine called");
        // Delegates to the bridge's getOrCreateEngine, so repeated requests from this host or any
        // other go through that one provider instead of building a second engine.
        return CallStateBridge.instance.getOrCreateEngine(activity);
    }

    @Override
    public int getRenderMode() {
        AppLog.logger.debug("CallOverlayActivity#getRenderMode called");
        return 2;
    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        AppLog.logger.debug("CallOverlayActivity#shouldDestroyEngineWithHost called");
        // Answers false because the engine is held by CallStateBridge and can be handed to later
        // hosts.
        return false;
    }

    public void applyShowOverLockScreenFlags() {
        AppLog.logger.debug("CallOverlayActivity#applyShowOverLockScreenFlags called");
        // O_MR1 is API 27, where Activity.setShowWhenLocked and setTurnScreenOn exist; older
        // releases only honour the window flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            AppLog.logger.info("applyShowOverLockScreenFlags: using setShowWhenLocked/setTurnScreenOn (API " + Build.VERSION.SDK_INT + ")");
            ScreenWake.showWhenLockedOverlay(this);
            ScreenWake.turnScreenOnOverlay(this);
        } else {
            AppLog.logger.info("applyShowOverLockScreenFlags: using legacy WindowManager.LayoutParams flags (API " + Build.VERSION.SDK_INT + ")");
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logger.debug("CallOverlayActivity#onCreate called");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window and host setup exist before the flags are
        // applied.
        applyShowOverLockScreenFlags();
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppLog.logger.debug("CallOverlayActivity#onNewIntent called");
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent. The flags are reapplied because a
        // reused instance receives onNewIntent without a fresh onCreate.
        setIntent(intent);
        applyShowOverLockScreenFlags();
    }
}
