/*
 * Recording state lives in CallMedia's static fields: startRecording fills them and
 * CallMedia.stopRecording is called to end a recording, so at most one recording runs per process.
 * The handler replies exactly once per call, and it turns every null from startRecording into a
 * RECORDING_NOT_STARTED error.
 */
package app.plugins;

import android.content.Context;
import android.media.MediaRecorder;

import app.telephony.CallMedia;

import channel.reply.ChannelResultSink;

import java.io.File;

import logging.AppLog;
import logging.AppLogger;

import messaging.CallContext;
import messaging.ChannelEndpoint;

/**
 * Records calls for Dart on the recording_methods channel, into files under the app's files
 * folder.
 */
public final class CallRecorderChannel implements ChannelEndpoint.Handler {
    public final Context context;

    public CallRecorderChannel(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(CallContext call, ChannelResultSink result) {
        String method = (String) call.target;
        AppLog.logger.debug("CallRecorderChannel#onMethodCall called with method=" + method);
        switch (method) {
            case "setRecordingEnabled":
                // The raw argument is stored, so the switch becomes null when "enabled" is absent,
                // and the reply echoes whatever was stored.
                CallMedia.recordingEnabled = call.argument("enabled");
                result.success(CallMedia.recordingEnabled);
                return;
            case "isRecordingEnabled":
                // Boolean.TRUE.equals reads a null switch, whether never set or stored as null, as
                // false.
                result.success(Boolean.TRUE.equals(CallMedia.recordingEnabled));
                return;
            case "startRecording":
                String path = startRecording(call.argument("callId"));
                if (path == null) {
                    result.error("RECORDING_NOT_STARTED", "Recording is off, already running or failed to start");
                } else {
                    result.success(path);
                }
                return;
            case "stopRecording":
                // The reply is null whether or not a recording for that callId was running;
                // nothing from stopRecording is reported back.
                CallMedia.stopRecording(call.argument("callId"));
                result.success(null);
                return;
            default:
                AppLog.logger.warn("CallRecorderChannel#onMethodCall: unknown method=" + method);
                result.error("UNKNOWN_METHOD", "Unknown method " + method);
        }
    }

    /**
     * Tries each audio source, then each sample rate, in order; returns the file's path, or null
     * when the switch is off, another recording runs or no source works.
     */
    public String startRecording(String callId) {
        AppLogger logger = AppLog.logger;
        logger.debug("CallRecorder#startRecording called with callId=" + callId);
        // Both checks run before any file is made: the switch must be exactly TRUE, and a non-null
        // recorder means one recording is already active.
        if (!Boolean.TRUE.equals(CallMedia.recordingEnabled) || CallMedia.recorder != null) {
            logger.warn("startRecording: recording is off or already running for callId="
                    + CallMedia.activeRecordingCallId);
            return null;
        }
        File folder = new File(context.getFilesDir(), "recordings");
        // The result of mkdirs is ignored, so an existing folder is fine; if the folder can't be
        // made, the output file fails in setup and the loop moves on to the next pair.
        folder.mkdirs();
        // Example: callId "a1" at currentTimeMillis 1234 gives recordings/a1_1234.m4a, so repeated
        // recordings of one call get different files; a null callId gives "null_1234.m4a".
        File file = new File(folder, callId + "_" + System.currentTimeMillis() + ".m4a");
        // Sources form the outer loop, so every rate of the first source is tried before the next
        // source; the first pair whose prepare and start both succeed wins, and every try writes
        // to the same path.
        for (int source : CallMedia.audioSources) {
            for (int rate : CallMedia.sampleRates) {
                MediaRecorder recorder = new MediaRecorder();
                try {
                    recorder.setAudioSource(source);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioSamplingRate(rate);
                    recorder.setOutputFile(file.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                } catch (Exception e) {
                    logger.error(e, "startRecording: source=" + source + ", rate=" + rate + " failed");
                    recorder.release();
                    continue;
                }
                logger.info("startRecording: recording callId=" + callId + " from source=" + source + " to " + file);
                // These fields are set only after start succeeded, so the running check above
                // finds a recorder only while one is actually recording.
                CallMedia.mediaSourceId = source;
                CallMedia.recorder = recorder;
                CallMedia.activeRecordingCallId = callId;
                return file.getAbsolutePath();
            }
        }
        // Reached when every pair failed, or when either list is empty.
        return null;
    }
}
