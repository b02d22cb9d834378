/*
 * Hosts the Flutter UI for a dialer app and connects it to Android telephony. On creation it
 * registers a call-provider PhoneAccount that points at DialerConnectionService, then inspects the
 * launching intent; later intents arriving through onNewIntent take the same path. Dial intents
 * carrying a tel: number are forwarded to Flutter over the
 * "com.example.phoneapp/telephony_methods" channel, which configureFlutterEngine sets up together
 * with TelephonyMethodHandler for calls coming the other way. Activity results are routed to the
 * DialerRoleManager's pending results, keyed by request code.
 */
package com.example.phone_app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import callback.PendingResult;

import com.example.phone_app.telephony.DialerConnectionService;

import embedding.FlutterHostActivity;
import embedding.TelephonyMethodHandler;

import engine.EngineHandle;

import logging.AppLog;

import messaging.ChannelEndpoint;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterHostActivity {
    /**
     * Created together with the activity, and shared by onCreate for account registration and by
     * onActivityResult for completing pending role requests.
     */
    public final DialerRoleManager dialerRoleManager = new DialerRoleManager(this);
    /**
     * Stays null until configureFlutterEngine runs, and handleDialIntent drops requests while it
     * is null.
     */
    public ChannelEndpoint channel;

    @Override
    public final void configureFlutterEngine(EngineHandle flutterEngine) {
        AppLog.INSTANCE.info("MainActivity#configureFlutterEngine called");
        super.configureFlutterEngine(flutterEngine);
        // The channel name has to match the one used on the Flutter side, or method calls in
        // either direction will not be delivered.
        ChannelEndpoint dialerChannel = new ChannelEndpoint(
                flutterEngine.executor.messenger,
                "com.example.phoneapp/telephony_methods"
        );
        dialerChannel.setHandler(new TelephonyMethodHandler(this));
        this.channel = dialerChannel;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        AppLog.INSTANCE.info("MainActivity#onCreate called");
        super.onCreate(bundle);
        DialerRoleManager roleManager = this.dialerRoleManager;
        AppLog.INSTANCE.info("DialerRoleManager#ensurePhoneAccountRegistered called");
        Activity activity = roleManager.activity;
        // getSystemService may return null or another type, so the instanceof check maps both
        // cases to null and registration is then skipped.
        Object systemService = activity.getSystemService(Context.TELECOM_SERVICE);
        TelecomManager manager;
        if (systemService instanceof TelecomManager) {
            manager = (TelecomManager) systemService;
        } else {
            manager = null;
        }
        if (manager == null) {
            AppLog.INSTANCE.warn("ensurePhoneAccountRegistered: TelecomManager unavailable, skipping");
        } else {
            AppLog.INSTANCE.info("DialerRoleManager#phoneAccountHandle called");
            // The handle pairs DialerConnectionService with the id "default", so each launch
            // registers the same account again rather than adding a new one.
            manager.registerPhoneAccount(PhoneAccount.builder(new PhoneAccountHandle(new ComponentName(activity,
                    DialerConnectionService.class), "default"), "Phone").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
            AppLog.INSTANCE.debug("ensurePhoneAccountRegistered: PhoneAccount registered");
        }
        // Handles the intent that launched the activity, so a cold start from a tel: link is
        // treated just like one delivered through onNewIntent.
        this.handleDialIntent(this.getIntent());
    }

   @Override
   public final void onNewIntent(Intent intent) {
       AppLog.INSTANCE.info("MainActivity#onNewIntent called with action=" + intent.getAction());
       super.onNewIntent(intent);
       // Replacing the stored intent means a later getIntent returns this one, not the intent that
       // first started the activity.
       this.setIntent(intent);
       this.handleDialIntent(intent);
   }

    /**
     * Filters in order on a non-null intent, an ACTION_DIAL or ACTION_VIEW action, present data,
     * the "tel" scheme and a non-blank number, logging and returning at the first check that
     * fails. For example, "tel:12345" gets through with the number "12345", while "sms:12345"
     * stops at the scheme check.
     */
    public final void handleDialIntent(Intent intent) {
        AppLog.INSTANCE.info("MainActivity#handleDialIntent called");
        if (intent == null) {
            AppLog.INSTANCE.debug("handleDialIntent: intent is null, ignoring");
            return;
        }

        if (!Intrinsics.areEqual(intent.getAction(), Intent.ACTION_DIAL)
                && !Intrinsics.areEqual(intent.getAction(), Intent.ACTION_VIEW)) {
            AppLog.INSTANCE.debug("handleDialIntent: ignoring unsupported action="
                    + intent.getAction());
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            AppLog.INSTANCE.debug("handleDialIntent: intent has no data, ignoring");
            return;
        }

        if (!Intrinsics.areEqual(data.getScheme(), "tel")) {
            AppLog.INSTANCE.debug("handleDialIntent: ignoring unsupported scheme="
                    + data.getScheme());
            return;
        }

        // For a tel URI the scheme-specific part is the number text without the "tel:" prefix.
        String dialNumber = data.getSchemeSpecificPart();
        if (dialNumber == null || StringsKt.isBlank(dialNumber)) {
            AppLog.INSTANCE.debug("handleDialIntent: number is blank, ignoring");
            return;
        }

        AppLog.INSTANCE.warn("handleDialIntent: forwarding externalDialRequest for number="
                + dialNumber
                + " \u2014 this does NOT place a call, it only lets Flutter pre-fill the Keypad. "
                + "No call will go out for this number unless the user dials again as the default dialer.");
        ChannelEndpoint channel = this.channel;
        if (channel != null) {
            // The null third argument means no reply is expected from Flutter; the number is only
            // sent across and no call is placed from here.
            channel.invokeMethod("externalDialRequest", dialNumber, null);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.INSTANCE.info(
                "MainActivity#onActivityResult called with requestCode=" + requestCode
                        + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        DialerRoleManager roleManager = this.dialerRoleManager;
        AppLog.INSTANCE.info("DialerRoleManager#onActivityResult called with requestCode=" + requestCode
                + ", resultCode=" + resultCode);
        // Removing the entry means each pending result is looked up at most once; for any request
        // code other than 4242 it is removed but never completed.
        PendingResult pending = roleManager.pendingResults.remove(requestCode);
        if (pending == null) {
            AppLog.INSTANCE.debug("onActivityResult: no pending result for requestCode=" + requestCode + ", ignoring");
            return;
        }
        // 4242 is the request code of the default dialer role request.
        if (requestCode == 4242) {
            // Only RESULT_OK counts as granted, so a cancel or any other code completes the
            // request with false.
            boolean granted = resultCode == Activity.RESULT_OK;
            AppLog.INSTANCE.debug("onActivityResult: default dialer role granted=" + granted);
            pending.complete(granted);
        }
    }

    public static final int INITIAL_STATE = 0;


}
