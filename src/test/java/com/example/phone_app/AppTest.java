/*
 * Gives each Robolectric test a clean slate: the Application is new per test but static fields
 * carry over, so the @Before resets every static the call code keeps in CallStateBridge, AppState,
 * CallMedia and PhoneAppDatabaseHelper. The helpers let a test act as the Dart side, and idle runs
 * whatever is queued on the main looper.
 */
package com.example.phone_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.telephony.AppState;
import app.telephony.CallMedia;
import app.telephony.CallStateBridge;
import app.telephony.PhoneAppDatabaseHelper;

import channel.reply.ChannelResultSink;

import java.util.List;

import messaging.CallContext;
import messaging.ChannelEndpoint;
import messaging.Messenger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the app's tests: a new process's state before each test, and Dart's side of a channel. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The three channel names the tests call or listen on: method calls for telephony and
     * recording, and the stream of call state events.
     */
    static final String TELEPHONY = "com.example.phoneapp/telephony_methods";
    static final String RECORDING = "com.example.phoneapp/recording_methods";
    static final String EVENTS = "com.example.phoneapp/call_state_events";

    Application app;

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        CallStateBridge.cachedEngine = null;
        CallStateBridge.eventSink = null;
        CallStateBridge.latestPayload = null;
        CallStateBridge.activeCall = null;
        CallStateBridge.inCallService = null;
        CallStateBridge.nativeActivity = null;
        PhoneAppDatabaseHelper.instance = null;
        // Sessions are cleared rather than replaced, because the map is a shared static that the
        // code under test still refers to.
        AppState.sessions.clear();
        CallMedia.ringtone = null;
        CallMedia.ringingCallId = null;
        // Reset to null rather than false; CallRecorderChannel reads null as off.
        CallMedia.recordingEnabled = null;
        CallMedia.recorder = null;
        CallMedia.activeRecordingCallId = null;
    }

    /** Calls a method as Dart would and returns its reply. */
    static ChannelEndpoint dart(Messenger messenger, String channel, String method, Object arguments) {
        ChannelEndpoint reply = new ChannelEndpoint();
        messenger.callFromDart(channel, new CallContext(method, arguments), reply);
        return reply;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
