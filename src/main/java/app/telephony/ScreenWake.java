/*
 * Static helpers that turn on the show-when-locked and turn-screen-on flags for the overlay and
 * native call activities, with one method for each activity type and flag.
 */
package app.telephony;

import com.example.phone_app.telephony.CallOverlayActivity;
import com.example.phone_app.telephony.NativeCallActivity;

/**
 * Lets the call activities show over the lock screen and turn the screen on.
 */
public abstract class ScreenWake {
    public static void showWhenLockedOverlay(final CallOverlayActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void showWhenLockedNative(final NativeCallActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOnOverlay(final CallOverlayActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void turnScreenOnNative(final NativeCallActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
