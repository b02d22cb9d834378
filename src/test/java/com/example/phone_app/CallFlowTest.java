/*
 * Drives the call code through the entry points Android uses (DialerConnectionService, an in-call
 * service fed by the Telecom helper, and the Dart channels) and checks what CallStateBridge
 * publishes, what reaches the database and what the ringer does. Each test starts from AppTest's
 * reset statics. published reads the last payload, so each assert follows right after the step
 * that caused it. The call id is the hex hashCode of the tel: Uri, which is how tests find a
 * session in AppState.sessions.
 */
package com.example.phone_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telecom.Call;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;

import app.telephony.AppState;
import app.telephony.CallMedia;
import app.telephony.CallState;
import app.telephony.CallStateBridge;
import app.telephony.PhoneAppDatabaseHelper;
import app.telephony.TelecomConnection;

import com.example.phone_app.telephony.CallOverlayActivity;
import com.example.phone_app.telephony.DialerConnectionService;
import com.example.phone_app.telephony.NativeCallActivity;

import engine.EngineHandle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import messaging.Messenger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

public class CallFlowTest extends AppTest {
    /**
     * Built with fromParts, so the published number is the bare 5551234.
     */
    static final Uri NUMBER = Uri.fromParts("tel", "5551234", null);

    /**
     * Each call makes and creates a new service instance, so anything kept across calls has to sit
     * in the static fields the tests inspect.
     */
    DialerConnectionService connections() {
        return Robolectric.setupService(DialerConnectionService.class);
    }

    /**
     * The same handle placeCall builds: DialerConnectionService with the id "default".
     */
    PhoneAccountHandle account() {
        return new PhoneAccountHandle(new ComponentName(app, DialerConnectionService.class), "default");
    }

    /**
     * Throws NullPointerException when nothing has been published since the reset, because get is
     * called on a null payload.
     */
    static Object published(String key) {
        return ((Map<?, ?>) CallStateBridge.latestPayload).get(key);
    }

    /**
     * Goes through the same holder the app uses, so rows inserted here are the ones the code under
     * test sees.
     */
    SQLiteDatabase database() {
        return PhoneAppDatabaseHelper.holder.getDatabase(app).getWritableDatabase();
    }

    /**
     * Each row reads "number direction duration_sec contact_id" in insertion order; a SQL NULL
     * comes back from getString as null and prints as the word null.
     */
    List<String> callLog() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = database().rawQuery(
                "SELECT number, direction, duration_sec, contact_id FROM call_log ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " "
                        + cursor.getString(3));
            }
        }
        return rows;
    }

    @Test
    public void incomingConnectionRingsAndEachActionPublishesItsState() {
        // The returned connection is already ringing and ringing has been published with the
        // request's number.
        TelecomConnection connection = (TelecomConnection) connections()
                .onCreateIncomingConnection(account(), new ConnectionRequest(account(), NUMBER, new Bundle()));
        assertEquals(Connection.STATE_RINGING, connection.getState());
        assertEquals("ringing", published("state"));
        assertEquals("5551234", published("number"));
        // Each callback moves the connection's own state and publishes the matching name: active,
        // then held, then active again on unhold.
        connection.onAnswer();
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        assertEquals("active", published("state"));
        connection.onHold();
        assertEquals(Connection.STATE_HOLDING, connection.getState());
        assertEquals("held", published("state"));
        connection.onUnhold();
        assertEquals("active", published("state"));
        // A local hangup sets cause LOCAL, destroys the connection and publishes disconnected.
        connection.onDisconnect();
        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
        assertTrue(shadowOf(connection).isDestroyed());
        assertEquals("disconnected", published("state"));

        // A null request is accepted: no number is published, and rejecting sets cause REJECTED.
        TelecomConnection rejected = (TelecomConnection) connections().onCreateIncomingConnection(account(), null);
        assertNull(published("number"));
        rejected.onReject();
        assertEquals(DisconnectCause.REJECTED, rejected.getDisconnectCause().getCode());
        assertEquals("disconnected", published("state"));

        // A failed incoming setup publishes disconnected with cause INCOMING_CONNECTION_FAILED,
        // with no connection object created.
        connections().onCreateIncomingConnectionFailed(account(), new ConnectionRequest(account(), NUMBER, new Bundle()));
        assertEquals("disconnected", published("state"));
        assertEquals("INCOMING_CONNECTION_FAILED", published("disconnectCause"));
    }

    @Test
    public void outgoingConnectionDialsAndMarksItsLogSessionOutgoing() throws Exception {
        String callId = Integer.toHexString(NUMBER.hashCode());
        // The ringing publish opens the session under this id; the sleep means any rewrite of its
        // timestamp would show as a different millisecond.
        CallStateBridge.publish(CallState.RINGING, NUMBER);
        long opened = AppState.sessions.get(callId).timestampMillis;
        Thread.sleep(5);
        Connection connection = connections()
                .onCreateOutgoingConnection(account(), new ConnectionRequest(account(), NUMBER, new Bundle()));
        // The outgoing connection starts dialing and marks the existing session outgoing without
        // touching its opening time.
        assertEquals(Connection.STATE_DIALING, connection.getState());
        assertTrue(AppState.sessions.get(callId).outgoing);
        assertEquals(opened, AppState.sessions.get(callId).timestampMillis);
        // A null request opens no second session.
        connections().onCreateOutgoingConnection(account(), null);
        assertEquals(1, AppState.sessions.size());
    }

    @Test
    public void inCallServiceAttachesShowsPublishesAndDetachesTheCall() throws Exception {
        // The connection publishes ringing first, so the session and call id exist before the
        // in-call service sees the call.
        connections().onCreateIncomingConnection(account(), new ConnectionRequest(account(), NUMBER, new Bundle()));
        Telecom telecom = new Telecom();
        telecom.call("c1", Call.STATE_RINGING, "5551234");
        // After the first ringing call, the bridge holds the helper's service and a call whose
        // telecom id is c1.
        assertSame(telecom.service, CallStateBridge.inCallService);
        assertEquals("c1", CallStateBridge.activeCall.getDetails().getTelecomCallId());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeCallActivity.class.getName(), shown.getComponent().getClassName());
        // The call screen is started from the application rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set; state, number and callId travel as extras.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("ringing", shown.getStringExtra("state"));
        assertEquals("5551234", shown.getStringExtra("number"));
        assertEquals(Integer.toHexString(NUMBER.hashCode()), shown.getStringExtra("callId"));

        telecom.call("c1", Call.STATE_ACTIVE, "5551234");
        assertEquals("active", published("state"));
        telecom.call("c1", Call.STATE_HOLDING, "5551234");
        assertEquals("held", published("state"));
        // CONNECTING leaves held as the latest payload.
        telecom.call("c1", Call.STATE_CONNECTING, "5551234");
        assertEquals("held", published("state"));

        // Creates the cached engine so its messenger can carry the startRecording call; the switch
        // is set directly instead of through setRecordingEnabled.
        CallStateBridge.instance.getOrCreateEngine(app);
        CallMedia.recordingEnabled = true;
        Messenger messenger = CallStateBridge.cachedEngine.executor.messenger;
        dart(messenger, RECORDING, "startRecording", Map.of("callId", published("callId")));
        // c2 rings while c1 records; when c1 disconnects, its recording stops and c2 becomes the
        // active call.
        telecom.call("c2", Call.STATE_RINGING, "777");
        telecom.call("c1", Call.STATE_DISCONNECTED, "5551234");
        assertNull(CallMedia.recorder);
        assertEquals("c2", CallStateBridge.activeCall.getDetails().getTelecomCallId());
        // c3 comes and goes while c2 is active, and neither the active call nor the service
        // changes, so a disconnect only clears state when it belongs to the active call.
        telecom.call("c3", Call.STATE_RINGING, "888");
        telecom.call("c3", Call.STATE_DISCONNECTED, "888");
        assertEquals("c2", CallStateBridge.activeCall.getDetails().getTelecomCallId());
        assertSame(telecom.service, CallStateBridge.inCallService);
        // Only when the last call disconnects are activeCall and inCallService cleared.
        telecom.call("c2", Call.STATE_DISCONNECTED, "777");
        assertNull(CallStateBridge.activeCall);
        assertNull(CallStateBridge.inCallService);
        assertEquals("disconnected", published("state"));
    }

    @Test
    public void callStateEventsReplayTheLatestStateUntilCancelled() {
        Messenger messenger = CallStateBridge.instance.getOrCreateEngine(app).executor.messenger;
        // Published before anyone listens.
        CallStateBridge.publish(CallState.ACTIVE, NUMBER);
        // Starting to listen replays the latest state at once, so active is event 0 and the
        // disconnected publish is event 1.
        messenger.listenFromDart(EVENTS);
        CallStateBridge.publishWithCause(CallState.DISCONNECTED, NUMBER, "BUSY");
        messenger.cancelFromDart(EVENTS);
        // Published after cancel, so it is not sent and events stays at 2.
        CallStateBridge.publish(CallState.RINGING, NUMBER);
        List<Object> events = messenger.sent(EVENTS);
        assertEquals(2, events.size());
        assertEquals("active", ((Map<?, ?>) events.get(0)).get("state"));
        assertEquals(Map.of("state", "disconnected", "number", "5551234", "callId",
                Integer.toHexString(NUMBER.hashCode()), "disconnectCause", "BUSY"), events.get(1));
        // Listening again replays ringing, even though it was published while nobody listened.
        messenger.listenFromDart(EVENTS);
        assertEquals("ringing", ((Map<?, ?>) events.get(2)).get("state"));
    }

    @Test
    public void eachDisconnectedCallWritesOneCallLogRow() {
        // A contact and a phone_numbers row for 5551234, so log rows for that number get the
        // contact's id.
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Ann Lee");
        contact.put("last_synced", 0);
        long contactId = database().insert("contacts", null, contact);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", contactId);
        phone.put("number", "5551234");
        database().insert("phone_numbers", null, phone);

        CallStateBridge.publish(CallState.RINGING, NUMBER);
        CallStateBridge.publish(CallState.ACTIVE, NUMBER);
        // Moves the connect time back 65.9 s, and the logged duration truncates it to 65.
        AppState.sessions.get(Integer.toHexString(NUMBER.hashCode())).connectedAt -= 65_900;
        CallStateBridge.publish(CallState.HELD, NUMBER);
        CallStateBridge.publish(CallState.DISCONNECTED, NUMBER);
        // A second disconnect for the same call adds no row, and the ring and disconnect with a
        // null number add none either.
        CallStateBridge.publish(CallState.DISCONNECTED, NUMBER);
        CallStateBridge.publish(CallState.RINGING, null);
        CallStateBridge.publish(CallState.DISCONNECTED, null);
        assertEquals(List.of("5551234 incoming 65 " + contactId), callLog());

        CallStateBridge.publish(CallState.RINGING, NUMBER);
        CallStateBridge.publish(CallState.ACTIVE, NUMBER);
        // The looper clock moves 10 s, but the row reads 3, the amount connectedAt was moved back,
        // so the duration comes from connectedAt and not the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppState.sessions.get(Integer.toHexString(NUMBER.hashCode())).connectedAt -= 3_000;
        CallStateBridge.publish(CallState.DISCONNECTED, NUMBER);
        // Ringing then disconnected without ever going active is logged as missed, with a null
        // duration.
        CallStateBridge.publish(CallState.RINGING, NUMBER);
        CallStateBridge.publish(CallState.DISCONNECTED, NUMBER);
        Uri other = Uri.fromParts("tel", "777", null);
        // Each outgoing 777 call is logged as outgoing with 0 s and a null contact_id, since 777
        // has no phone_numbers row; two runs give two rows, so each disconnect closes its own
        // session.
        for (int call = 0; call < 2; call++) {
            connections().onCreateOutgoingConnection(account(), new ConnectionRequest(account(), other, new Bundle()));
            CallStateBridge.publish(CallState.ACTIVE, other);
            CallStateBridge.publish(CallState.DISCONNECTED, other);
        }
        assertEquals(List.of("5551234 incoming 65 " + contactId, "5551234 incoming 3 " + contactId,
                "5551234 missed null " + contactId, "777 outgoing 0 null", "777 outgoing 0 null"), callLog());
    }

    @Test
    public void databaseIsOneSchemaWithForeignKeysPerProcess() {
        // Both paths return the same helper object, so the process has one database helper.
        PhoneAppDatabaseHelper helper = PhoneAppDatabaseHelper.holder.getDatabase(app);
        assertSame(helper, CallStateBridge.instance.getDatabase(app));
        assertEquals("phone_app.db", helper.getDatabaseName());
        // Version 1; the list holds every table and index, with SQLite's own entries and
        // android_metadata filtered out.
        assertEquals(1, database().getVersion());
        List<String> names = new ArrayList<>();
        try (Cursor cursor = database().rawQuery("SELECT name FROM sqlite_master WHERE name NOT LIKE 'sqlite%' "
                + "AND name != 'android_metadata' ORDER BY name", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        assertEquals(List.of("call_log", "contacts", "idx_call_log_timestamp", "idx_contacts_display_name",
                "idx_contacts_is_favourite", "phone_numbers", "recordings"), names);
        // contact_id 99 matches no contact, and insert returns -1 instead of throwing, which shows
        // foreign keys are enforced on this connection.
        ContentValues orphan = new ContentValues();
        orphan.put("contact_id", 99);
        orphan.put("number", "5551234");
        assertEquals(-1, database().insert("phone_numbers", null, orphan));
    }

    @Test
    public void ringingStartsRingtoneAndVibrationAndAnyOtherStateStopsThem() {
        // Sets a default ringtone, registers media info for it with the media player shadow so it
        // can play, and gives the ring stream volume 5, all before the first ring.
        Uri ringtoneUri = Uri.parse("content://media/ringtone/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtoneUri.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtoneUri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));

        CallStateBridge.publish(CallState.RINGING, NUMBER);
        Ringtone ringtone = CallMedia.ringtone;
        assertTrue(ringtone.isPlaying());
        assertTrue(ringtone.isLooping());
        assertTrue(vibrator.isVibrating());
        // The pattern is 0 ms delay, 1000 ms on, 1000 ms off, repeating from index 0, so it loops
        // until cancelled.
        assertArrayEquals(new long[] {0, 1000, 1000}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        // A repeated ring for the same call keeps the same Ringtone object.
        CallStateBridge.publish(CallState.RINGING, NUMBER);
        assertSame(ringtone, CallMedia.ringtone);
        // Ringing with a null number stops the old ringtone and starts a new one.
        CallStateBridge.publish(CallState.RINGING, null);
        assertFalse(ringtone.isPlaying());
        ringtone = CallMedia.ringtone;
        assertTrue(ringtone.isPlaying());

        // Any non-ringing state stops the sound, clears CallMedia.ringtone and cancels vibration.
        CallStateBridge.publish(CallState.ACTIVE, NUMBER);
        assertFalse(ringtone.isPlaying());
        assertNull(CallMedia.ringtone);
        assertTrue(vibrator.isCancelled());

        // With both ringer_prefs switches off, a new ringing call neither plays nor vibrates;
        // commit writes the values synchronously, so the next publish sees them.
        app.getSharedPreferences("ringer_prefs", 0).edit()
                .putBoolean("ringtone_enabled", false).putBoolean("vibrate_enabled", false).commit();
        CallStateBridge.publish(CallState.RINGING, Uri.fromParts("tel", "777", null));
        assertNull(CallMedia.ringtone);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void overlayOpensOverTheLockScreenOnTheOneCachedEngineAndKeepsIt() {
        // The overlay takes CallStateBridge's cached engine with entrypoint callOverlayMain and
        // asks to show over the lock screen and turn the screen on.
        ActivityController<CallOverlayActivity> first = Robolectric.buildActivity(CallOverlayActivity.class).setup();
        EngineHandle engine = first.get().engine;
        assertSame(CallStateBridge.cachedEngine, engine);
        assertEquals("callOverlayMain", engine.entrypoint);
        assertTrue(shadowOf(first.get()).getShowWhenLocked());
        assertTrue(shadowOf(first.get()).getTurnScreenOn());
        // A second overlay after destroy gets the same engine, so destroying the activity does not
        // drop it.
        first.destroy();
        assertSame(engine, Robolectric.buildActivity(CallOverlayActivity.class).setup().get().engine);
        Messenger messenger = engine.executor.messenger;
        // One engine answers both channels; after the reset, mute reads false and the null
        // recording switch reads false.
        assertEquals(false, dart(messenger, TELEPHONY, "isMuted", null).result);
        assertEquals(false, dart(messenger, RECORDING, "isRecordingEnabled", null).result);
        messenger.listenFromDart(EVENTS);
    }
}
