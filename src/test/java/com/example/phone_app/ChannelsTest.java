/*
 * Drives the telephony and recording channels as Dart would, by calling named methods on the
 * messenger of the engine that CallStateBridge holds for the app. The dart helper returns an
 * endpoint whose result or error code the tests read. Call control is checked against the adapter
 * requests recorded by the Telecom fake. Recording is checked against the recorder that CallMedia
 * keeps, inspected through Robolectric's shadow.
 */
package com.example.phone_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.telecom.Call;
import android.telecom.CallAudioState;

import app.telephony.CallMedia;
import app.telephony.CallStateBridge;

import java.io.File;
import java.util.List;
import java.util.Map;

import messaging.Messenger;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;

public class ChannelsTest extends AppTest {
    /**
     * getOrCreateEngine either reuses the engine kept for app or makes one, so every call here
     * reaches the handlers registered on that same messenger.
     */
    Messenger overlay() {
        return CallStateBridge.instance.getOrCreateEngine(app).executor.messenger;
    }

    @Test
    public void midCallMethodsFromDartControlTheActiveCall() throws Exception {
        Messenger messenger = overlay();
        // With no call in progress, the mid-call methods answer false instead of failing.
        assertEquals(false, dart(messenger, TELEPHONY, "answer", null).result);
        assertEquals(false, dart(messenger, TELEPHONY, "toggleMute", null).result);
        assertEquals(false, dart(messenger, TELEPHONY, "sendDtmf", Map.of("digit", "7")).result);
        Telecom telecom = new Telecom();
        // An active call c1 gives the handlers below a call to act on.
        telecom.call("c1", Call.STATE_ACTIVE, "5551234");
        for (String method : List.of("answer", "decline", "toggleHold", "endCall", "toggleMute", "toggleSpeaker")) {
            assertEquals(method, true, dart(messenger, TELEPHONY, method, null).result);
        }
        assertEquals(true, dart(messenger, TELEPHONY, "sendDtmf", Map.of("digit", "7")).result);
        // "12" is two digits, so it is refused with false and sends nothing; the request list
        // below holds only the tones for "7".
        assertEquals(false, dart(messenger, TELEPHONY, "sendDtmf", Map.of("digit", "12")).result);
        // Each method maps to one adapter request, except sendDtmf, which plays and then stops the
        // tone. The 8 in setAudioRoute is CallAudioState.ROUTE_SPEAKER.
        assertEquals(List.of("answerCall c1 0", "rejectCall c1 false null", "holdCall c1", "disconnectCall c1",
                "mute true", "setAudioRoute 8 null", "playDtmfTone c1 7", "stopDtmfTone c1"), telecom.requests);
        // isMuted reads the audio state telecom last reported, not the mute request just sent, so
        // it stays false until audio() reports muted.
        assertEquals(false, dart(messenger, TELEPHONY, "isMuted", null).result);
        telecom.audio(true, CallAudioState.ROUTE_SPEAKER);
        assertEquals(true, dart(messenger, TELEPHONY, "isMuted", null).result);
        assertEquals(true, dart(messenger, TELEPHONY, "isSpeakerOn", null).result);
        assertEquals("UNKNOWN_METHOD", dart(messenger, TELEPHONY, "dance", null).errorCode);
    }

    @Test
    public void recordingFromDartRecordsOneCallAtATime() {
        Messenger messenger = overlay();
        Map<String, Object> call = Map.of("callId", "abc");
        // Recording is off until setRecordingEnabled turns it on, so the first start fails.
        assertEquals("RECORDING_NOT_STARTED", dart(messenger, RECORDING, "startRecording", call).errorCode);
        dart(messenger, RECORDING, "setRecordingEnabled", Map.of("enabled", true));
        assertEquals(true, dart(messenger, RECORDING, "isRecordingEnabled", null).result);
        String path = (String) dart(messenger, RECORDING, "startRecording", call).result;
        // The returned path is a file in the "recordings" folder under the app's files dir.
        assertEquals(new File(app.getFilesDir(), "recordings"), new File(path).getParentFile());
        MediaRecorder recorder = CallMedia.recorder;
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(path, shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, shadow.getAudioSource());
        assertEquals(8000, shadow.getAudioSamplingRate());
        assertEquals(Integer.valueOf(4), CallMedia.mediaSourceId);
        // While call abc is being recorded, a start for another call is refused.
        assertEquals("RECORDING_NOT_STARTED",
                dart(messenger, RECORDING, "startRecording", Map.of("callId", "other")).errorCode);

        // Stopping a call that is not being recorded leaves the running recorder in place.
        dart(messenger, RECORDING, "stopRecording", Map.of("callId", "other"));
        assertSame(recorder, CallMedia.recorder);
        dart(messenger, RECORDING, "stopRecording", call);
        // Stopping the recorded call releases the recorder and clears it, so the next start for
        // abc succeeds again.
        assertNull(CallMedia.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertTrue(dart(messenger, RECORDING, "startRecording", call).result instanceof String);
        assertEquals("UNKNOWN_METHOD", dart(messenger, RECORDING, "dance", null).errorCode);
    }
}
