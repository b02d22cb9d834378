/*
 * Holds process-wide static media state for calls: the recorder and the call it belongs to, plus
 * the ringtone, fallback player and vibrator that the ringer in CallStateBridge starts and stops.
 * It also holds fixed tables of audio sources, sample rates and the vibration pattern.
 * stopRecording ends a recording only for the call that owns it.
 */
package app.telephony;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.os.Vibrator;

import logging.AppLog;
import logging.AppLogger;

/**
 * Shared media state for calls: the active call recorder, and the
 * ringtone, fallback [MediaPlayer] and [Vibrator] used by
 * [CallStateBridge] while a call is ringing.
 */
public abstract class CallMedia {
    public static Context appContext;

    public static Ringtone ringtone;

    public static MediaPlayer fallbackPlayer;

    public static Vibrator vibrator;

    public static String ringingCallId;

    public static Boolean recordingEnabled;

    public static Integer mediaSourceId;

    public static MediaRecorder recorder;

    public static String activeRecordingCallId;

    public static final int[] audioSources = {MediaRecorder.AudioSource.VOICE_CALL,
            MediaRecorder.AudioSource.VOICE_DOWNLINK, MediaRecorder.AudioSource.VOICE_UPLINK,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION};

    public static final int[] sampleRates = {8000, 16000};

    /**
     * In Android waveform form this is a 0 ms delay, 1000 ms of vibration and a 1000 ms pause, and
     * the ringer repeats it from index 0.
     */
    public static final long[] vibratePattern = {0L, 1000L, 1000L};

    /**
     * callId must not be null, because concat and equals are called on it. The method acts only
     * when a recorder exists and callId equals activeRecordingCallId.
     */
    public static void stopRecording(String callId) {
        AppLogger logger = AppLog.logger;
        logger.debug("CallRecorder#stopRecording called with callId=".concat(callId));
        MediaRecorder r = recorder;
        if (r == null) {
            logger.warn("stopRecording: no active recording, no-op");
            return;
        }
        if (!callId.equals(activeRecordingCallId)) {
            logger.warn("stopRecording: callId=" + callId + " does not match activeCallId="
                    + activeRecordingCallId + ", no-op");
            return;
        }
        // If stop() throws, the finally block still releases the recorder and clears both fields,
        // so the next stopRecording is a no-op.
        try {
            r.stop();
        } catch (RuntimeException e) {
            AppLog.logger.error(e, "stopRecording: recorder.stop() failed for callId=".concat(callId));
            return;
        } finally {
            r.release();
            recorder = null;
            activeRecordingCallId = null;
        }
    }
}
