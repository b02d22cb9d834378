package app.telephony;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.example.phone_app.telephony.NativeCallActivity;

import logging.AppLog;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class CallStateUpdater implements Runnable {
    public final String callId;
    public final NativeCallActivity activity;
    public final String number;
    public final CallState state;

    public CallStateUpdater(String callId, NativeCallActivity nativeCallActivity, String number, CallState callState) {
        this.callId = callId;
        this.activity = nativeCallActivity;
        this.number = number;
        this.state = callState;
    }

    @Override
    public final void run() {
        NativeCallActivity nativeCallActivity = this.activity;
        String currentCallId = nativeCallActivity.callId;
        Handler handler = nativeCallActivity.mainHandler;
        String newCallId = this.callId;
        if (!Intrinsics.areEqual(newCallId, currentCallId)) {
            AppLog.logger.debug("onState: new session (callId="+newCallId+", was "+nativeCallActivity.callId+") — resetting duration ticker");
            nativeCallActivity.stopDurationTicker();
            nativeCallActivity.connectedAtMillis = null;
            nativeCallActivity.elapsedMillis = 0L;
        }
        String newNumber = this.number;
        nativeCallActivity.number = newNumber;
        CallState callState = this.state;
        nativeCallActivity.callState = callState;
        if (!Intrinsics.areEqual(newCallId, nativeCallActivity.callId)) {
            AppLog.logger.debug("maybeLookupContact: new session (callId="+newCallId+", was "+nativeCallActivity.callId+"), resetting");
            nativeCallActivity.callId = newCallId;
            nativeCallActivity.avatarRequestId++;
            nativeCallActivity.ended = false;
            nativeCallActivity.displayName = null;
            nativeCallActivity.photoUrl = null;
            nativeCallActivity.label = null;
        }
        // The contact lookup runs at most once per session.
        if (nativeCallActivity.ended) {
            AppLog.logger.verbose("maybeLookupContact: already attempted for this session, no-op");
        } else if (newNumber == null || newNumber.length() == 0) {
            AppLog.logger.verbose("maybeLookupContact: no number known yet, no-op");
        } else {
            nativeCallActivity.ended = true;
            int lookupToken = nativeCallActivity.avatarRequestId;
            AppLog.logger.debug("maybeLookupContact: dispatching lookup for number="+newNumber+", token="+lookupToken);
            nativeCallActivity.avatarExecutor.execute(new ContactLookupTask(nativeCallActivity, newNumber, lookupToken));
        }
        nativeCallActivity.renderAvatar();
        nativeCallActivity.renderCallerInfo();
        nativeCallActivity.updateCallButtons();
        switch (callState) {
            case RINGING:
                TextView textView = nativeCallActivity.statusText;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
                textView.setText("Ringing…");
                View view = nativeCallActivity.incomingGroup;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("incomingGroup");
                    throw null;
                }
                view.setVisibility(View.VISIBLE);
                View view2 = nativeCallActivity.inCallGroup;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inCallGroup");
                    throw null;
                }
                view2.setVisibility(View.GONE);
                View view3 = nativeCallActivity.durationText;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("durationText");
                    throw null;
                }
                view3.setVisibility(View.GONE);
                return;
            case ACTIVE:
                TextView textView2 = nativeCallActivity.statusText;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
                textView2.setText("Active");
                View view4 = nativeCallActivity.incomingGroup;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("incomingGroup");
                    throw null;
                }
                view4.setVisibility(View.GONE);
                View view5 = nativeCallActivity.inCallGroup;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inCallGroup");
                    throw null;
                }
                view5.setVisibility(View.VISIBLE);
                if (nativeCallActivity.durationTickerRunning) {
                    AppLog.logger.verbose("startDurationTicker: already running, no-op");
                } else {
                    AppLog.logger.info("startDurationTicker: starting");
                    if (nativeCallActivity.connectedAtMillis == null) {
                        nativeCallActivity.connectedAtMillis = Long.valueOf(System.currentTimeMillis());
                    }
                    nativeCallActivity.durationTickerRunning = true;
                    handler.post(nativeCallActivity.durationTicker);
                }
                View view6 = nativeCallActivity.durationText;
                if (view6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("durationText");
                    throw null;
                }
                view6.setVisibility(View.VISIBLE);
                TextView textView3 = nativeCallActivity.durationText;
                if (textView3 != null) {
                    textView3.setText(NativeCallActivity.formatDuration(nativeCallActivity.elapsedMillis));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("durationText");
                    throw null;
                }
            case HELD:
                TextView textView4 = nativeCallActivity.statusText;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
                textView4.setText("On hold");
                View view7 = nativeCallActivity.incomingGroup;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("incomingGroup");
                    throw null;
                }
                view7.setVisibility(View.GONE);
                View view8 = nativeCallActivity.inCallGroup;
                if (view8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inCallGroup");
                    throw null;
                }
                view8.setVisibility(View.VISIBLE);
                View view9 = nativeCallActivity.durationText;
                if (view9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("durationText");
                    throw null;
                }
                view9.setVisibility(View.VISIBLE);
                TextView textView5 = nativeCallActivity.durationText;
                if (textView5 != null) {
                    textView5.setText(NativeCallActivity.formatDuration(nativeCallActivity.elapsedMillis));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("durationText");
                    throw null;
                }
            case DISCONNECTED:
                nativeCallActivity.stopDurationTicker();
                TextView textView6 = nativeCallActivity.statusText;
                if (textView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
                textView6.setText("Call ended · " + NativeCallActivity.formatDuration(nativeCallActivity.elapsedMillis));
                View view10 = nativeCallActivity.durationText;
                if (view10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("durationText");
                    throw null;
                }
                view10.setVisibility(View.GONE);
                View view11 = nativeCallActivity.incomingGroup;
                if (view11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("incomingGroup");
                    throw null;
                }
                view11.setVisibility(View.GONE);
                View view12 = nativeCallActivity.inCallGroup;
                if (view12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inCallGroup");
                    throw null;
                }
                view12.setVisibility(View.GONE);
                handler.postDelayed(new CallScreenCloser(nativeCallActivity), 2000L);
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
