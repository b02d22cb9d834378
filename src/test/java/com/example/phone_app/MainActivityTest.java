/*
 * Launches MainActivity under Robolectric and checks four things. Start-up registers a phone
 * account with telecom and a telephony handler on the engine's messenger. tel: view and dial
 * intents, at launch and later, reach Dart as externalDialRequest messages.
 * requestDefaultDialerRole answers Dart only when the role dialog returns. placeCall goes through
 * TelecomManager to the connection service. Each test reaches the channel through the messenger of
 * the engine the activity hosts.
 */
package com.example.phone_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Connection;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;

import app.telephony.AppState;
import app.telephony.CallStateBridge;

import com.example.phone_app.telephony.DialerConnectionService;

import java.util.List;
import java.util.Map;

import messaging.CallContext;
import messaging.ChannelEndpoint;
import messaging.Messenger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelecomManager;

public class MainActivityTest extends AppTest {
    ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs the activity through create, start and resume, so the engine and its
        // channels exist before the test begins.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void startRegistersThePhoneAccountAndTheTelephonyChannel() {
        MainActivity activity = launch(null).get();
        List<PhoneAccount> accounts = shadowOf(app.getSystemService(TelecomManager.class)).getAllPhoneAccounts();
        assertEquals(1, accounts.size());
        PhoneAccount account = accounts.get(0);
        assertEquals("Phone", account.getLabel().toString());
        assertEquals(new ComponentName(app, DialerConnectionService.class), account.getAccountHandle().getComponentName());
        assertEquals("default", account.getAccountHandle().getId());
        // 2 is PhoneAccount.CAPABILITY_CALL_PROVIDER, the only capability the account declares.
        assertEquals(2, account.getCapabilities());
        assertTrue(activity.engine.executor.messenger.methodHandlers.containsKey(TELEPHONY));
    }

    @Test
    public void telDialIntentsAreForwardedToDartAtLaunchAndLater() {
        ActivityController<MainActivity> controller =
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:%2B4930123")));
        Messenger messenger = controller.get().engine.executor.messenger;
        // Of the five later intents, only this tel: dial has a usable number. The sms: scheme, the
        // number that decodes to a blank, ACTION_CALL and the intent with no data are all dropped,
        // which leaves two messages in all.
        controller.newIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555")));
        controller.newIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("sms:555")));
        controller.newIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:%20")));
        controller.newIntent(new Intent(Intent.ACTION_CALL, Uri.parse("tel:556")));
        controller.newIntent(new Intent(Intent.ACTION_DIAL));
        List<Object> sent = messenger.sent(TELEPHONY);
        assertEquals(2, sent.size());
        // Each forwarded number is sent as a CallContext aimed at externalDialRequest, with the
        // decoded number as its payload.
        assertEquals("externalDialRequest", ((CallContext) sent.get(0)).target);
        assertEquals("+4930123", ((CallContext) sent.get(0)).payload);
        assertEquals("555", ((CallContext) sent.get(1)).payload);
    }

    @Test
    public void defaultDialerRoleRequestRepliesWithTheUsersChoice() {
        MainActivity activity = launch(null).get();
        Messenger messenger = activity.engine.executor.messenger;
        RoleManager roles = app.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_DIALER);
        ShadowActivity shadow = shadowOf(activity);

        ChannelEndpoint granted = dart(messenger, TELEPHONY, "requestDefaultDialerRole", null);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // The role request is started for result with request code 4242, and Dart gets no reply
        // until that result comes back.
        assertEquals(4242, request.requestCode);
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.getAction());
        assertNull(granted.result);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(true, granted.result);

        ChannelEndpoint refused = dart(messenger, TELEPHONY, "requestDefaultDialerRole", null);
        request = shadow.getNextStartedActivityForResult();
        // A result that carries another request code is ignored and leaves the pending reply
        // unanswered.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(refused.result);
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(false, refused.result);
        // After the reply is cleared by hand, a second result for the same request must not write
        // it again, so each request is answered only once.
        refused.result = null;
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertNull(refused.result);

        // When the app already holds the dialer role, the request answers true at once and starts
        // no activity.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_DIALER);
        assertEquals(true, dart(messenger, TELEPHONY, "requestDefaultDialerRole", null).result);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void placeCallGoesThroughThePhoneAccountToTheConnectionService() {
        MainActivity activity = launch(null).get();
        // Without CALL_PHONE and ALLOW_ALL mode, the shadow would not record the outgoing call.
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE");
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));
        telecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL);
        Messenger messenger = activity.engine.executor.messenger;

        assertEquals(true, dart(messenger, TELEPHONY, "placeCall", Map.of("number", "5551234")).result);
        Uri address = Uri.fromParts("tel", "5551234", null);
        assertEquals(address, telecom.getOnlyOutgoingCall().address);
        assertEquals(1, telecom.getAllOutgoingCalls().size());
        // The call's session is kept under the hex hash code of its tel: URI and is marked
        // outgoing.
        assertTrue(AppState.sessions.get(Integer.toHexString(address.hashCode())).outgoing);

        // A blank number is refused with INVALID_NUMBER before reaching telecom, so the count of
        // outgoing calls stays at 1.
        ChannelEndpoint blank = dart(messenger, TELEPHONY, "placeCall", Map.of("number", " "));
        assertEquals("INVALID_NUMBER", blank.errorCode);
        assertEquals(1, telecom.getAllOutgoingCalls().size());
        assertEquals("UNKNOWN_METHOD", dart(messenger, TELEPHONY, "dance", null).errorCode);
    }
}
