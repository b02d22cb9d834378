package com.example.phone_app.telephony;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import java.util.List;
import java.util.Map;

import logging.AppLog;

import app.telephony.CallMedia;
import app.telephony.CallState;
import app.telephony.CallStateBridge;
import app.telephony.CallStateCallback;

/**
 * Android Telecom [InCallService] that keeps the active [Call] in
 * [CallStateBridge], launches [NativeCallActivity] for each added call and
 * publishes call state changes.
 */
public final class DialerInCallService extends InCallService {

    /**
     * One callback instance is registered on every added call. onCallRemoved unregisters that same
     * instance.
     */
    public final CallStateCallback callback = new CallStateCallback();

    @Override
    public void onCallAdded(Call call) {
        AppLog.logger.info("XXX - onCallAdded");

        Uri handle = call.getDetails() != null
                ? call.getDetails().getHandle()
                : null;

        AppLog.logger.debug("DialerInCallService#onCallAdded called with handle=" + handle + ", state=" + call.getState());
        call.registerCallback(callback);
        AppLog.logger.info("onCallAdded: attaching call to CallStateBridge");
        AppLog.logger.debug("CallStateBridge#attachCall called");
        // The bridge holds a single call. A later onCallAdded replaces it, and its removal hands
        // the bridge to the latest call still live, or clears both fields.
        CallStateBridge.inCallService = this;
        CallStateBridge.activeCall = call;

        // ── Show the native call screen ───────────────────────────────────
        AppLog.logger.info("onCallAdded: ensuring overlay is showing");
        Context applicationContext = getApplicationContext();
        AppLog.logger.info("XXX - ensureShowing");
        AppLog.logger.debug("CallOverlayLauncher#ensureShowing called");
        Intent intent = new Intent(applicationContext, NativeCallActivity.class);
        // The start comes from the application context, not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppLog.logger.debug("CallStateBridge#currentPayload called");
        // This is null until some state has been published. NativeCallActivity also reads
        // latestPayload itself in onCreate.
        Map<String, String> payload = (Map<String, String>) CallStateBridge.latestPayload;
        if (payload != null) {
            AppLog.logger.info("ensureShowing: attaching launch extras from currentPayload=" + payload);
            intent.putExtra("state", payload.get("state"));
            intent.putExtra("number", payload.get("number"));
            intent.putExtra("callId", payload.get("callId"));
        } else {
            AppLog.logger.info("ensureShowing: no buffered payload yet, launching without extras");
        }
        applicationContext.startActivity(intent);

        AppLog.logger.info("onCallAdded: publishing current telecom state=" + call.getState());
        // The handle is null when the call has no details.
        CallStateBridge.publishFromTelecomState(
                call.getState(),
                call.getDetails() != null ? call.getDetails().getHandle() : null);
    }

    @Override
    public void onCallRemoved(Call call) {
        AppLog.logger.debug("DialerInCallService#onCallRemoved called with handle=" + (call.getDetails() != null ? call.getDetails().getHandle() : null));
        call.unregisterCallback(callback);
        AppLog.logger.info("onCallRemoved: detaching call from CallStateBridge");
        AppLog.logger.debug("CallStateBridge#detachCall called");
        // The call is detached before DISCONNECTED is published, so listeners no longer see it as
        // the active call when that state arrives. Another call that is still live stays attached.
        if (CallStateBridge.activeCall == call) {
            List<Call> calls = getCalls();
            CallStateBridge.activeCall = calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
        if (CallStateBridge.activeCall == null) {
            CallStateBridge.inCallService = null;
        }

        // Stop any in-progress recording for this call.
        Call.Details details = call.getDetails();
        if (details != null && details.getHandle() != null) {
            // This is the same key DialerConnectionService uses for the call log session: the hex
            // of the handle's hash.
            String callId = Integer.toHexString(details.getHandle().hashCode());
            AppLog.logger.info("onCallRemoved: stopping any in-progress recording for callId=" + callId);
            CallMedia.stopRecording(callId);
        }

        AppLog.logger.info("onCallRemoved: publishing DISCONNECTED");
        CallStateBridge.publish(CallState.DISCONNECTED,
                call.getDetails() != null ? call.getDetails().getHandle() : null);
    }

    /** Telecom changes the audio state after a mute or route request; the call screen shows it. */
    @Override
    public void onCallAudioStateChanged(CallAudioState audioState) {
        AppLog.logger.debug("DialerInCallService#onCallAudioStateChanged called with audioState=" + audioState);
        NativeCallActivity activity = CallStateBridge.nativeActivity;
        if (activity != null) {
            activity.runOnUiThread(activity::updateCallButtons);
        }
    }
}
