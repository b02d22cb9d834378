/*
 * Tests the native call screen. A ringing call added through the Telecom fake makes the app start
 * NativeCallActivity, and open() builds the activity from that started intent. The caller's name,
 * label and photo come from rows that addContact writes to the app's database. Avatar lookups run
 * on avatarExecutor and post their results back to the main thread, so the tests call
 * finishBackgroundWork before checking them. The checks cover the status, timer and finish delay
 * as the call changes state, the avatar's initials, colour and fetched photo, and the telecom
 * requests the buttons and keypad send.
 */
package com.example.phone_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.View;
import android.widget.TextView;

import app.telephony.CallState;
import app.telephony.CallStateBridge;
import app.telephony.ContactMatch;
import app.telephony.LookupResultUpdater;
import app.telephony.PhoneAppDatabaseHelper;

import com.example.phone_app.telephony.NativeCallActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NativeCallActivityTest extends AppTest {
    /**
     * Set by open(); the tests move call c1 through its states with it and read the requests the
     * screen sends.
     */
    Telecom telecom;

    NativeCallActivity open(String number) throws Exception {
        telecom = new Telecom();
        telecom.call("c1", Call.STATE_RINGING, number);
        // getNextStartedActivity returns the intent the app started when the ringing call arrived,
        // so the activity is built with the same extras.
        return Robolectric.buildActivity(NativeCallActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
    }

    void addContact(String name, String photoUri) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("photo_uri", photoUri);
        contact.put("last_synced", 0);
        ContentValues phone = new ContentValues();
        // insert returns the new contact's row id, which links this phone row for 5551234 to the
        // contact.
        phone.put("contact_id", PhoneAppDatabaseHelper.holder.getDatabase(app).getWritableDatabase()
                .insert("contacts", null, contact));
        phone.put("number", "5551234");
        phone.put("label", "Mobile");
        PhoneAppDatabaseHelper.holder.getDatabase(app).getWritableDatabase().insert("phone_numbers", null, phone);
    }

    static void finishBackgroundWork(NativeCallActivity activity) throws Exception {
        // Waits until an empty task on avatarExecutor has run, then idles the main looper so
        // results posted from background work are applied. The photo test calls it twice so that
        // work queued by the first pass is waited on too.
        activity.avatarExecutor.submit(() -> { }).get();
        idle();
    }

    static String text(NativeCallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(NativeCallActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void callScreenFollowsTheCallWithCallerAndDuration() throws Exception {
        addContact("Ann Lee", null);
        NativeCallActivity activity = open("5551234");
        finishBackgroundWork(activity);
        assertEquals("Ringing…", text(activity, R.id.status_text));
        assertTrue(shown(activity, R.id.incoming_group) && !shown(activity, R.id.in_call_group));
        // The label comes from the phone_numbers row, and "AL" is made from the first letters of
        // the first and last words of the name.
        assertEquals(List.of("Ann Lee", "5551234", "Mobile", "AL"), List.of(text(activity, R.id.caller_name_text),
                text(activity, R.id.number_text), text(activity, R.id.label_text), text(activity, R.id.avatar_text)));
        // The tint index is the name's character sum mod 10. For "Ann Lee" that is
        // 65+110+110+32+76+101+101 = 595, so entry 5.
        assertEquals(NativeCallActivity.AVATAR_PALETTE["Ann Lee".chars().sum() % 10],
                activity.avatarContainer.getBackgroundTintList().getDefaultColor());

        // Going active swaps the incoming group for the in-call group and starts the timer at
        // 00:00.
        telecom.call("c1", Call.STATE_ACTIVE, "5551234");
        assertEquals("Active", text(activity, R.id.status_text));
        assertTrue(shown(activity, R.id.in_call_group) && shown(activity, R.id.duration_text));
        assertEquals("00:00", text(activity, R.id.duration_text));
        // Moving the connect time back 65 s and running one 1 s tick shows the elapsed minutes and
        // seconds, "01:05".
        activity.connectedAtMillis -= 65_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:05", text(activity, R.id.duration_text));
        telecom.call("c1", Call.STATE_HOLDING, "5551234");
        assertEquals("On hold", text(activity, R.id.status_text));

        // On disconnect the status keeps the last duration, and the call controls and timer are
        // hidden.
        telecom.call("c1", Call.STATE_DISCONNECTED, "5551234");
        assertEquals("Call ended · 01:05", text(activity, R.id.status_text));
        assertTrue(!shown(activity, R.id.in_call_group) && !shown(activity, R.id.duration_text));
        // The screen finishes 2 s after the call ends: still open at 1900 ms, and finishing after
        // 100 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(!activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarIsAPersonIconInitialsOrAFetchedPhoto() throws Exception {
        // A call with no number has no handle, so the screen shows the unknown-caller texts and
        // the person icon.
        NativeCallActivity activity = open(null);
        assertEquals("Unknown caller", text(activity, R.id.caller_name_text));
        assertEquals("Unknown number", text(activity, R.id.number_text));
        assertEquals(R.drawable.ic_person, shadowOf(activity.avatarImage.getDrawable()).getCreatedFromResId());
        // Extra spaces are ignored and the initials are upper-cased: "ann marie lee" gives "AL",
        // with the middle word skipped.
        activity.displayName = "  ann   marie lee ";
        activity.renderAvatar();
        assertEquals("AL", activity.avatarText.getText().toString());
        // A blank name gives "?" and palette entry 0, although the raw sum of three spaces, 96 %
        // 10, would give 6.
        activity.displayName = "   ";
        activity.renderAvatar();
        assertEquals("?", activity.avatarText.getText().toString());
        assertEquals(NativeCallActivity.AVATAR_PALETTE[0], activity.avatarContainer.getBackgroundTintList().getDefaultColor());

        // Port 0 lets the system pick a free port. The server returns the app's own ic_person.png
        // as the contact's photo.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_person.png"));
        server.createContext("/ann.png", exchange -> {
            exchange.sendResponseHeaders(200, photo.length);
            exchange.getResponseBody().write(photo);
            exchange.close();
        });
        server.start();
        try {
            addContact("Ann Lee", "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png");
            // Publishing RINGING for the number starts a new lookup, which now finds the contact
            // with photo_uri and fetches it over HTTP.
            CallStateBridge.publish(CallState.RINGING, android.net.Uri.fromParts("tel", "5551234", null));
            finishBackgroundWork(activity);
            finishBackgroundWork(activity);
        } finally {
            server.stop(0);
        }
        // A fetched photo replaces the initials: the text is hidden and the image holds a bitmap.
        assertEquals(View.GONE, activity.avatarText.getVisibility());
        assertTrue(activity.avatarImage.getDrawable() instanceof BitmapDrawable);

        // An updater carrying an older request id is dropped, so this late "Bob" result does not
        // overwrite "Ann Lee".
        new LookupResultUpdater(activity.avatarRequestId - 1, activity, "5551234", new ContactMatch("Bob", null, null), 0).run();
        assertEquals("Ann Lee", activity.displayName);
        // Partial seconds are dropped: 999 ms gives 00:00, and 3,599,000 ms is 59 min 59 s, which
        // gives 59:59.
        assertEquals("00:00", NativeCallActivity.formatDuration(999));
        assertEquals("59:59", NativeCallActivity.formatDuration(3_599_000));
    }

    @Test
    public void buttonsAndKeypadControlTheCall() throws Exception {
        NativeCallActivity activity = open("5551234");
        // Each button sends one adapter request, in the same form as the channel methods in
        // ChannelsTest.
        activity.findViewById(R.id.btn_answer).performClick();
        activity.findViewById(R.id.btn_decline).performClick();
        telecom.call("c1", Call.STATE_ACTIVE, "5551234");
        activity.findViewById(R.id.btn_hold).performClick();
        activity.findViewById(R.id.btn_end).performClick();
        assertEquals(List.of("answerCall c1 0", "rejectCall c1 false null", "holdCall c1", "disconnectCall c1"),
                telecom.requests);
        telecom.call("c1", Call.STATE_HOLDING, "5551234");
        // While the call is holding, the hold button shows ACTIVE_TINT, and the next click sends
        // unholdCall instead of holdCall.
        assertEquals(NativeCallActivity.ACTIVE_TINT, activity.btnHold.getBackgroundTintList().getDefaultColor());
        activity.findViewById(R.id.btn_hold).performClick();
        assertEquals("unholdCall c1", telecom.requests.get(4));

        assertEquals(R.drawable.ic_mic, shadowOf(activity.btnMute.getDrawable()).getCreatedFromResId());
        // Clicks only send requests. The icons and tints change after telecom reports the new
        // audio state through audio().
        activity.btnMute.performClick();
        activity.btnSpeaker.performClick();
        assertEquals(List.of("mute true", "setAudioRoute 8 null"), telecom.requests.subList(5, 7));
        telecom.audio(true, CallAudioState.ROUTE_SPEAKER);
        assertEquals(R.drawable.ic_mic_off, shadowOf(activity.btnMute.getDrawable()).getCreatedFromResId());
        assertEquals(NativeCallActivity.ACTIVE_TINT, activity.btnMute.getBackgroundTintList().getDefaultColor());
        assertEquals(R.drawable.ic_volume_up, shadowOf(activity.btnSpeaker.getDrawable()).getCreatedFromResId());
        // With the speaker reported on, the next click routes back to 1,
        // CallAudioState.ROUTE_EARPIECE.
        activity.btnSpeaker.performClick();
        assertEquals("setAudioRoute 1 null", telecom.requests.get(7));
        telecom.audio(false, CallAudioState.ROUTE_EARPIECE);
        assertEquals(R.drawable.ic_volume_down, shadowOf(activity.btnSpeaker.getDrawable()).getCreatedFromResId());
        assertEquals(NativeCallActivity.INACTIVE_TINT, activity.btnSpeaker.getBackgroundTintList().getDefaultColor());

        activity.findViewById(R.id.btn_keypad).performClick();
        // The keypad opens as a dialog, and its root view is reached from the digits text field
        // inside it.
        View pad = ShadowDialog.getLatestDialog().findViewById(R.id.dtmf_digits_text).getRootView();
        pad.findViewById(R.id.btn_dtmf_5).performClick();
        pad.findViewById(R.id.btn_dtmf_hash).performClick();
        assertEquals("5#", ((TextView) pad.findViewById(R.id.dtmf_digits_text)).getText().toString());
        // Each key plays its tone and then stops it. containsAll is used because the order of
        // these requests is not checked.
        assertTrue(telecom.requests.containsAll(List.of("playDtmfTone c1 5", "playDtmfTone c1 #", "stopDtmfTone c1")));
    }
}
