/*
 * A stateless switch from method name to one static CallStateBridge call, so a single instance can
 * serve every request; each branch returns right after its one reply, so no request is answered
 * twice and none falls through to the next case.
 */
package app.call.channel;

import app.telephony.CallStateBridge;

import channel.reply.ChannelResultSink;

import logging.AppLog;

import messaging.CallContext;
import messaging.ChannelEndpoint;

/**
 * Controls the active call for Dart on the telephony_methods channel; each method replies with
 * what its CallStateBridge step returns.
 */
public final class MidCallChannel implements ChannelEndpoint.Handler {
    @Override
    public void onMethodCall(CallContext call, ChannelResultSink result) {
        // The target is cast to String, and the switch compares names with equals, so matching is
        // case-sensitive: "Answer" falls to the default branch.
        String method = (String) call.target;
        AppLog.logger.debug("MidCallChannel#onMethodCall called with method=" + method);
        switch (method) {
            case "answer":
                result.success(CallStateBridge.answer());
                return;
            case "decline":
                result.success(CallStateBridge.decline());
                return;
            case "endCall":
                result.success(CallStateBridge.endCall());
                return;
            case "toggleHold":
                result.success(CallStateBridge.toggleHold());
                return;
            case "toggleMute":
                result.success(CallStateBridge.toggleMute());
                return;
            case "toggleSpeaker":
                result.success(CallStateBridge.toggleSpeaker());
                return;
            case "sendDtmf":
                // The "digit" argument goes to sendDtmf exactly as read, with no check or
                // conversion here.
                result.success(CallStateBridge.sendDtmf(call.argument("digit")));
                return;
            case "isMuted":
                result.success(CallStateBridge.isMuted());
                return;
            case "isSpeakerOn":
                result.success(CallStateBridge.isSpeakerOn());
                return;
            // Unknown names still get a reply, an UNKNOWN_METHOD error, so no call is left
            // unanswered.
            default:
                AppLog.logger.warn("MidCallChannel#onMethodCall: unknown method=" + method);
                result.error("UNKNOWN_METHOD", "Unknown method " + method);
        }
    }
}
