/*
 * Serves the two methods that need the activity itself and hands every other name to one
 * MidCallChannel, which also answers unknown names with its UNKNOWN_METHOD error.
 * requestDefaultDialerRole is the only path whose reply can come later: it parks the reply in the
 * activity's DialerRoleManager before launching the system role request.
 */
package embedding;

import android.app.role.RoleManager;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import app.call.channel.MidCallChannel;

import callback.PendingResult;

import channel.reply.ChannelResultSink;

import com.example.phone_app.MainActivity;
import com.example.phone_app.telephony.DialerConnectionService;

import logging.AppLog;

import messaging.CallContext;
import messaging.ChannelEndpoint;

import kotlin.text.StringsKt;

/**
 * Handles MainActivity's telephony_methods channel: the default dialer role, placing a call, and
 * the mid-call methods, which MidCallChannel answers.
 */
public final class TelephonyMethodHandler implements ChannelEndpoint.Handler {
    public final MainActivity activity;
    /**
     * One instance is created per handler and reused for every forwarded call.
     */
    public final MidCallChannel midCallChannel = new MidCallChannel();

    public TelephonyMethodHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(CallContext call, ChannelResultSink result) {
        String method = (String) call.target;
        AppLog.INSTANCE.info("TelephonyMethodHandler#onMethodCall called with method=" + method);
        switch (method) {
            case "requestDefaultDialerRole":
                requestDefaultDialerRole(result);
                return;
            case "placeCall":
                placeCall(call.argument("number"), result);
                return;
            // Every other name, known or not, goes to MidCallChannel, which sends the only reply.
            default:
                midCallChannel.onMethodCall(call, result);
        }
    }

    /**
     * Replies true at once when the role is held; otherwise MainActivity.onActivityResult replies
     * for request code 4242.
     */
    public void requestDefaultDialerRole(ChannelResultSink result) {
        AppLog.INSTANCE.info("DialerRoleManager#requestDefaultDialerRole called");
        RoleManager roleManager = activity.getSystemService(RoleManager.class);
        // When the app is already the default dialer, no dialog is shown and the reply is
        // immediate.
        if (roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
            AppLog.INSTANCE.debug("requestDefaultDialerRole: role already held");
            result.success(true);
            return;
        }
        // The reply is stored before the activity starts, so it is in place when the result for
        // 4242 comes back; a second request before then replaces the first one's entry in the map.
        activity.dialerRoleManager.pendingResults.put(4242, new PendingResult(result));
        activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER), 4242);
    }

    /** Places the call through the phone account that MainActivity registers. */
    public void placeCall(String number, ChannelResultSink result) {
        AppLog.INSTANCE.info("TelephonyMethodHandler#placeCall called with number=" + number);
        // isBlank also rejects whitespace, so " " gets INVALID_NUMBER just like null and the empty
        // string.
        if (number == null || StringsKt.isBlank(number)) {
            AppLog.INSTANCE.warn("placeCall: number is blank");
            result.error("INVALID_NUMBER", "The number is blank");
            return;
        }
        Bundle extras = new Bundle();
        // The handle names DialerConnectionService with the id "default", so the call goes through
        // that account instead of telecom's default choice.
        extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, new PhoneAccountHandle(
                new ComponentName(activity, DialerConnectionService.class), "default"));
        // Uri.fromParts takes the number as the scheme-specific part, so it is encoded as given
        // rather than parsed as a URI.
        activity.getSystemService(TelecomManager.class).placeCall(Uri.fromParts("tel", number, null), extras);
        // Success only means the request was handed to TelecomManager; what happens to the call
        // afterwards never reaches this reply.
        result.success(true);
    }
}
