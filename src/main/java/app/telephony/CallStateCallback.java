package app.telephony;

import android.net.Uri;
import android.telecom.Call;

import logging.AppLog;

/**
 * `Call.Callback` that receives telecom state transitions for a call and
 * forwards them to [CallStateBridge.publishFromTelecomState].
 */
public final class CallStateCallback extends Call.Callback {
    @Override
    public final void onStateChanged(final Call call, final int telecomState) {
        AppLog.logger.debug("DialerInCallService.callback#onStateChanged called with state=" + telecomState);
        final Call.Details details = call.getDetails();
        // Null details give a null handle, so publishing writes no call_log row. Telecom states
        // without a mapping are dropped downstream.
        final Uri handle = details != null ? details.getHandle() : null;
        CallStateBridge.publishFromTelecomState(telecomState, handle);
    }
}
