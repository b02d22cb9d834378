/*
 * Takes call state changes from telecom callbacks and connection events and turns each into a
 * string map for the Flutter event channel. In the same call it notifies the native call activity,
 * keeps a per-callId CallSession that writes a call_log row on disconnect, and starts or stops the
 * ringer. The last payload is kept so a listener that attaches later gets it at once. Static
 * fields hold the current Call and in-call service; the control methods act on them and return
 * false when they are missing. The overlay engine and the database helper are each built lazily
 * with double-checked locking.
 */
package app.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

import com.example.phone_app.telephony.DialerInCallService;
import com.example.phone_app.telephony.NativeCallActivity;

import engine.DartEntrypoint;
import engine.EngineGroup;
import engine.EngineHandle;
import engine.EngineInjector;
import engine.EngineLoader;
import engine.EngineOptions;

import logging.AppLog;
import logging.AppLogger;
import app.call.channel.MidCallChannel;
import app.plugins.CallRecorderChannel;
import messaging.ChannelEndpoint;
import messaging.EventChannel;
import messaging.EventSink;
import messaging.StreamHandler;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Broadcasts the current call state to Flutter over the
 * "com.example.phoneapp/call_state_events" event channel and is the entry
 * point for call state changes from the telecom layer.
 *
 * Each published state is also fed to the call log writer (which stores a
 * call_log row once a call disconnects) and to the ringer (ringtone and
 * vibration while a call is ringing). Also owns the cached call overlay
 * engine and the phone app database singleton.
 */
public final class CallStateBridge implements StreamHandler {
    /**
     * Volatile because the fast path in getOrCreateEngine reads it without holding the lock.
     */
    public static volatile EngineHandle cachedEngine;
    /**
     * Set by onListen and cleared by onCancel; while it is null, publish only buffers the payload.
     */
    public static EventSink eventSink;
    /**
     * Each publish overwrites this, so a listener that attaches late sees only the most recent
     * state.
     */
    public static Object latestPayload;
    /**
     * The call that answer, decline, endCall, toggleHold and sendDtmf act on; each of them returns
     * false when it is null.
     */
    public static Call activeCall;
    /**
     * Source of the audio state read and changed by the mute and speaker methods.
     */
    public static DialerInCallService inCallService;
    /**
     * When set, it gets onState for every publish, after the Flutter sink.
     */
    public static NativeCallActivity nativeActivity;
    public static final CallStateBridge instance = new CallStateBridge();
    /**
     * Registered as the handler on each overlay engine's event channel. Its sink and buffer are
     * static, so both instances share them.
     */
    public static final CallStateBridge streamHandler = new CallStateBridge();

    /**
     * Called when Flutter starts listening; replays the last buffered
     * payload, if any.
     */
    @Override
    public void onListen(EventSink sink) {
        AppLogger logger = AppLog.logger;
        logger.debug("CallStateBridge#onListen called");
        // The sink is stored before the replay, so any publish after this point also reaches it.
        eventSink = sink;
        Object payload = latestPayload;
        if (payload != null) {
            logger.info("onListen: replaying buffered latestPayload=" + payload);
            // For example, a RINGING published before Flutter listened is sent here as the first
            // event.
            sink.success(payload);
        }
    }

    /**
     * After cancel, publish still updates latestPayload, so the next onListen replays the newest
     * state.
     */
    @Override
    public void onCancel() {
        AppLog.logger.debug("CallStateBridge#onCancel called");
        eventSink = null;
    }

    /**
     * Push a call state update to Flutter. Overload without an explicit
     * disconnect cause for callers like [TelecomConnection] that don't
     * carry one; delegates to the 3-arg version with `null`.
     */
    public static void publish(CallState state, Uri handle) {
        AppLog.logger.debug("CallStateBridge#publish (2-arg) called with state=" + state + ", handle=" + handle);
        // The payload then carries a null disconnectCause.
        publishWithCause(state, handle, null);
    }

    /**
     * Push a call state update to Flutter, including an optional
     * [disconnectCause] string on the payload, and feed it to the call log
     * writer and the ringer.
     */
    public static void publishWithCause(CallState state, Uri handle, String disconnectCause) {
        AppLogger logger = AppLog.logger;
        logger.debug("CallStateBridge#publish (3-arg) called with state=" + state + ", handle=" + handle
                + ", disconnectCause=" + disconnectCause);
        // For a handle such as tel:123 this gives "123"; a null handle gives a null number and a
        // null callId.
        String number = handle != null ? handle.getSchemeSpecificPart() : null;
        // Derived only from the handle, so every call with the same handle gets the same callId.
        String callId = handle != null ? Integer.toHexString(handle.hashCode()) : null;
        logger.debug("CallStateBridge#publish called with state=" + state + ", number=" + number + ", callId="
                + callId + ", disconnectCause=" + disconnectCause);
        // The state name is lowercased, so ACTIVE goes out as "active". Null number, callId or
        // cause values stay in the map as nulls.
        Map<String, String> payload = MapsKt.mapOf(new Pair<>("state", state.name().toLowerCase(Locale.ROOT)),
                new Pair<>("number", number), new Pair<>("callId", callId),
                new Pair<>("disconnectCause", disconnectCause));
        // The payload is buffered before it is emitted, so a replay on onListen always matches the
        // last state sent.
        latestPayload = payload;
        if (eventSink != null) {
            logger.info("publish: emitting to attached eventSink");
        } else {
            logger.info("publish: no eventSink attached, buffered only");
        }
        // Read into a local once, so the null check and success() use the same sink even if
        // onCancel runs in between.
        EventSink sink = eventSink;
        if (sink != null) {
            sink.success(payload);
        }
        NativeCallActivity activity = nativeActivity;
        if (activity != null) {
            activity.onState(state, number, callId);
        }

        // Call log: track a session per callId and write a row on disconnect.
        logger.debug("CallLogWriter#onState called with state=" + state + ", number=" + number + ", callId="
                + callId + ", disconnectCause=" + disconnectCause);
        // With no handle there is no callId, so no session or log row is made. The ringer block
        // below still runs.
        if (callId == null) {
            logger.warn("CallLogWriter#onState: null callId, nothing to key a session on, ignoring");
        } else {
            LinkedHashMap<String, CallSession> sessions = AppState.sessions;
            CallSession session = sessions.get(callId);
            // A session opens on any first state, including DISCONNECTED. That case writes a
            // "missed" row with a null duration. Any state but DISCONNECTED on a closed session
            // is a new call to the same number, so it opens a new session too.
            if (session == null || (session.closed && state != CallState.DISCONNECTED)) {
                logger.info("CallLogWriter#onState: no session yet for callId=" + callId + ", opening one");
                // This open time is what the log row stores as its timestamp, not the time of
                // disconnect.
                session = new CallSession(System.currentTimeMillis());
                sessions.put(callId, session);
            }
            // A closed session absorbs a repeated DISCONNECTED until the delayed removal runs, so
            // it writes no second row.
            if (session.closed) {
                logger.info("CallLogWriter#onState: session for callId=" + callId
                        + " already closed, ignoring duplicate " + state + " event");
            } else {
                switch (state) {
                    // Ringing and hold change nothing in the session; direction and duration
                    // depend only on ACTIVE and DISCONNECTED.
                    case RINGING:
                    case HELD:
                        break;
                    case ACTIVE:
                        // Only the first ACTIVE sets connectedAt. An unhold publishes ACTIVE
                        // again, so the duration includes time spent on hold.
                        if (session.connectedAt == null) {
                            session.connectedAt = System.currentTimeMillis();
                        }
                        // The flag marks that the call was answered; direction is derived from it
                        // at disconnect.
                        session.incoming = true;
                        break;
                    case DISCONNECTED:
                        // The session is marked closed before the row is built, so a repeat
                        // DISCONNECTED is absorbed even if the write below fails.
                        session.closed = true;
                        // Runs on the main looper 10 s later, and leaves a newer session for this
                        // callId in place.
                        CallSession closedSession = session;
                        AppState.mainHandler.postDelayed(() -> AppState.sessions.remove(callId, closedSession), 10000L);
                        // The context is checked only after closing the session and scheduling its
                        // removal, so a missing context drops the row but still ends the session.
                        Context context = AppState.appContext;
                        if (context == null) {
                            logger.error("CallLogWriter#closeAndLog: no appContext, was init() ever called? Dropping write.");
                        } else {
                            // outgoing takes priority over incoming; a session that never reached
                            // ACTIVE and is not outgoing is logged as "missed".
                            String direction;
                            if (session.outgoing) {
                                direction = "outgoing";
                            } else if (session.incoming) {
                                direction = "incoming";
                            } else {
                                direction = "missed";
                            }
                            Long connectedAt = session.connectedAt;
                            Integer durationSec;
                            if (connectedAt != null) {
                                // Integer division truncates: a call connected 65,900 ms before
                                // disconnect logs 65 seconds.
                                durationSec = (int) ((System.currentTimeMillis() - connectedAt) / 1000L);
                            } else {
                                durationSec = null;
                            }
                            Long contactId;
                            // A null or empty number skips the contact lookup, and the row gets a
                            // null contact_id.
                            if (number != null && number.length() != 0) {
                                logger.info("PhoneAppDatabase#readableDb called");
                                SQLiteDatabase readableDatabase =
                                        PhoneAppDatabaseHelper.holder.getDatabase(context).getReadableDatabase();
                                // try-with-resources closes the cursor; LIMIT 1 takes the first
                                // contact whose phone_numbers entry matches the number exactly.
                                try (Cursor cursor = readableDatabase.rawQuery("SELECT contacts.id\nFROM contacts\nINNER JOIN phone_numbers ON phone_numbers.contact_id = contacts.id\nWHERE phone_numbers.number = ?\nLIMIT 1",
                                        new String[]{number})) {
                                    if (cursor.moveToFirst()) {
                                        contactId = cursor.getLong(0);
                                    } else {
                                        contactId = null;
                                    }
                                }
                            } else {
                                contactId = null;
                            }
                            logger.info("CallLogWriter#closeAndLog: callId=" + callId + ", direction=" + direction
                                    + ", durationSec=" + durationSec + ", contactId=" + contactId);
                            ContentValues values = new ContentValues();
                            if (contactId != null) {
                                values.put("contact_id", contactId);
                            } else {
                                values.putNull("contact_id");
                            }
                            // A null number is stored as an empty string, so the number column
                            // always gets a value.
                            values.put("number", number == null ? "" : number);
                            values.put("direction", direction);
                            values.put("timestamp", Long.valueOf(session.timestampMillis));
                            if (durationSec != null) {
                                values.put("duration_sec", durationSec);
                            } else {
                                values.putNull("duration_sec");
                            }
                            logger.info("PhoneAppDatabase#writableDb called");
                            SQLiteDatabase writableDatabase =
                                    PhoneAppDatabaseHelper.holder.getDatabase(context).getWritableDatabase();
                            // SQLiteDatabase.insert returns the new row id, or -1 if the insert
                            // failed; either way it is only logged.
                            logger.debug("CallLogWriter#closeAndLog: inserted call_log row id="
                                    + writableDatabase.insert("call_log", null, values));
                        }
                        break;
                }
            }
        }

        // Ringer: start ringtone and vibration on RINGING, stop everything otherwise.
        logger.debug("CallRinger#onState called with state=" + state + ", number=" + number + ", callId=" + callId
                + ", disconnectCause=" + disconnectCause);
        if (state == CallState.RINGING) {
            // A repeat RINGING for the same callId leaves playback running. A null callId never
            // matches, so each RINGING without a handle restarts the ringer.
            if (callId != null && callId.equals(CallMedia.ringingCallId)) {
                logger.info("CallRinger#startIfNeeded: already ringing for callId=" + callId
                        + ", ignoring duplicate RINGING publish");
            } else {
                logger.debug("CallRinger#startIfNeeded: new ringing call, callId=" + callId);
                // Recorded before playback starts, so a duplicate RINGING that arrives during
                // setup is ignored.
                CallMedia.ringingCallId = callId;
                // A ringtone still looping for an earlier ringing call is stopped before it is
                // replaced.
                if (CallMedia.ringtone != null) {
                    CallMedia.ringtone.stop();
                    CallMedia.ringtone = null;
                }
                if (CallMedia.fallbackPlayer != null) {
                    CallMedia.fallbackPlayer.release();
                    CallMedia.fallbackPlayer = null;
                }
                // The ringtone and vibration settings are read separately from the same
                // "ringer_prefs" file.
                Context ringerContext = CallMedia.appContext;
                SharedPreferences prefs;
                if (ringerContext == null) {
                    logger.error("CallRinger#prefs: no appContext, was init() ever called?");
                    prefs = null;
                } else {
                    // Both ringer settings default to on when the key is missing or there is no
                    // context.
                    prefs = ringerContext.getSharedPreferences("ringer_prefs", Context.MODE_PRIVATE);
                }
                boolean ringtoneEnabled;
                if (prefs != null) {
                    ringtoneEnabled = prefs.getBoolean("ringtone_enabled", true);
                } else {
                    ringtoneEnabled = true;
                }
                logger.info("CallRinger#isRingtoneEnabled: " + ringtoneEnabled);
                if (ringtoneEnabled) {
                    Context context = CallMedia.appContext;
                    if (context == null) {
                        logger.error("CallRinger#startIfNeeded: no appContext, was init() ever called? Skipping ringtone.");
                    } else {
                        // This is the device's default ringtone and may be null when none is set.
                        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                                RingtoneManager.TYPE_RINGTONE);
                        logger.info("CallRinger#resolveRingtoneUri: " + ringtoneUri);
                        if (ringtoneUri != null) {
                            int sdk = Build.VERSION.SDK_INT;
                            // API 28 and later use Ringtone, whose setLooping exists only from
                            // that level; older releases loop through a MediaPlayer instead.
                            if (sdk >= Build.VERSION_CODES.P) {
                                Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                                if (ringtone == null) {
                                    logger.error("CallRinger#startRingtonePlayback: getRingtone returned null for uri="
                                            + ringtoneUri);
                                } else {
                                    ringtone.setLooping(true);
                                    ringtone.play();
                                    CallMedia.ringtone = ringtone;
                                    logger.debug("CallRinger#startRingtonePlayback: playing via Ringtone (API " + sdk
                                            + " >= 28)");
                                }
                            } else {
                                // The ringtone usage attribute sends playback to the ring stream
                                // instead of the media stream.
                                MediaPlayer player = new MediaPlayer();
                                try {
                                    player.setDataSource(context, ringtoneUri);
                                    player.setAudioAttributes(new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                            .build());
                                    player.setLooping(true);
                                    // prepare() is synchronous; if any setup step throws, the
                                    // catch releases the player and fallbackPlayer stays null.
                                    player.prepare();
                                    player.start();
                                    CallMedia.fallbackPlayer = player;
                                    logger.debug("CallRinger#startRingtonePlayback: playing via MediaPlayer (API " + sdk
                                            + " < 28)");
                                } catch (Exception e) {
                                    logger.error(e, "CallRinger#startRingtonePlayback: MediaPlayer setup failed for uri="
                                            + ringtoneUri);
                                    player.release();
                                }
                            }
                        } else {
                            logger.warn("CallRinger#startIfNeeded: resolveRingtoneUri returned null (no default ringtone set on this device), staying silent");
                        }
                    }
                } else {
                    logger.info("CallRinger#startIfNeeded: ringtone_enabled is false, skipping ringtone");
                }
                Context vibrateContext = CallMedia.appContext;
                SharedPreferences vibratePrefs;
                if (vibrateContext == null) {
                    logger.error("CallRinger#prefs: no appContext, was init() ever called?");
                    vibratePrefs = null;
                } else {
                    vibratePrefs = vibrateContext.getSharedPreferences("ringer_prefs", Context.MODE_PRIVATE);
                }
                boolean vibrateEnabled;
                if (vibratePrefs != null) {
                    vibrateEnabled = vibratePrefs.getBoolean("vibrate_enabled", true);
                } else {
                    vibrateEnabled = true;
                }
                logger.info("CallRinger#isVibrateEnabled: " + vibrateEnabled);
                if (vibrateEnabled) {
                    // A repeat index of 0 loops the pattern until stopAll calls vibrator.cancel().
                    long[] pattern = CallMedia.vibratePattern;
                    Vibrator vibrator = CallMedia.vibrator;
                    // hasVibrator() is false on hardware without a vibration motor, so there the
                    // ringtone plays alone.
                    if (vibrator != null && vibrator.hasVibrator()) {
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                            logger.debug("CallRinger#startVibration: vibrating via VibrationEffect (API " + sdk
                                    + " >= 26)");
                        } else {
                            vibrator.vibrate(pattern, 0);
                            logger.debug("CallRinger#startVibration: vibrating via legacy vibrate() (API " + sdk
                                    + " < 26)");
                        }
                    } else {
                        logger.warn("CallRinger#startVibration: no Vibrator available on this device (vibrator="
                                + vibrator + "), skipping");
                    }
                } else {
                    logger.info("CallRinger#startIfNeeded: vibrate_enabled is false, skipping vibration");
                }
            }
        } else {
            // Every state other than RINGING, including ACTIVE, HELD and DISCONNECTED, silences
            // the ringer.
            logger.debug("CallRinger#stopAll called");
            Ringtone ringtone = CallMedia.ringtone;
            if (ringtone != null) {
                // Errors are caught here so that a failed stop does not prevent the player and the
                // vibrator below from being stopped.
                try {
                    if (ringtone.isPlaying()) {
                        ringtone.stop();
                        logger.info("CallRinger#stopRingtone: stopped Ringtone");
                    }
                } catch (Exception e) {
                    logger.error(e, "CallRinger#stopRingtone: error stopping Ringtone");
                }
            }
            // Cleared even when stop() threw, so a later RINGING starts from a clean state.
            CallMedia.ringtone = null;
            MediaPlayer player = CallMedia.fallbackPlayer;
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        player.stop();
                        logger.info("CallRinger#stopRingtone: stopped MediaPlayer");
                    }
                } catch (Exception e) {
                    logger.error(e, "CallRinger#stopRingtone: error stopping MediaPlayer");
                } finally {
                    // release() runs in its own try inside finally, so a failed stop or release
                    // still reaches the vibrator cancel.
                    try {
                        player.release();
                    } catch (Exception e) {
                        logger.error(e, "CallRinger#stopRingtone: error releasing MediaPlayer");
                    }
                }
            }
            CallMedia.fallbackPlayer = null;
            Vibrator vibrator = CallMedia.vibrator;
            if (vibrator != null) {
                vibrator.cancel();
            }
            // Cleared so that a later RINGING with the same callId starts the ringer again.
            CallMedia.ringingCallId = null;
        }
    }

    /**
     * Double-checked creation of the phone_app.db helper at version 1, locked on this instance.
     * The application context is used so the singleton holds no activity.
     */
    public PhoneAppDatabaseHelper getDatabase(Context context) {
        PhoneAppDatabaseHelper database = PhoneAppDatabaseHelper.instance;
        if (database == null) {
            synchronized (this) {
                database = PhoneAppDatabaseHelper.instance;
                if (database == null) {
                    database = new PhoneAppDatabaseHelper(context.getApplicationContext(), "phone_app.db", null, 1);
                    AppLog.logger.debug("PhoneAppDatabase: creating singleton instance");
                    PhoneAppDatabaseHelper.instance = database;
                }
            }
        }
        return database;
    }

    /**
     * Returns the one overlay engine, creating it under the lock with a second check inside so
     * that concurrent callers build only one.
     */
    public EngineHandle getOrCreateEngine(Context context) {
        AppLogger logger = AppLog.logger;
        logger.info("XXX - getOrCreate");
        logger.debug("CallOverlayEngine#getOrCreate called");
        EngineHandle engine = cachedEngine;
        if (engine != null) {
            logger.info("getOrCreate: returning already-cached engine (fast path)");
            return engine;
        }
        synchronized (this) {
            engine = cachedEngine;
            if (engine == null) {
                logger.info("getOrCreate: no cached engine yet, creating one now");
                Context appContext = context.getApplicationContext();
                EngineLoader loader = EngineInjector.instance().loader;
                // Initialization is finished synchronously before loader.info.bundlePath is read
                // for the entrypoint.
                loader.startInitialization(appContext);
                loader.ensureInitializationComplete(appContext, null);
                // The engine runs the Dart function callOverlayMain from the app bundle.
                DartEntrypoint entrypoint = new DartEntrypoint(loader.info.bundlePath, "callOverlayMain");
                EngineOptions options = new EngineOptions(appContext);
                options.entrypoint = entrypoint;
                logger.info("getOrCreate: calling FlutterEngineGroup.createAndRunEngine");
                engine = new EngineGroup(appContext, null).createAndRunEngine(options);
                logger.debug("CallStateBridge#attach called");
                // The shared streamHandler is attached here, so the overlay's Dart side receives
                // the same call state events and replay.
                new EventChannel(engine.executor.messenger, "com.example.phoneapp/call_state_events").setStreamHandler(streamHandler);
                logger.debug("CallOverlayEngine#registerMidCallMethodChannel called");
                new ChannelEndpoint(engine.executor.messenger, "com.example.phoneapp/telephony_methods").setHandler(new MidCallChannel());
                logger.debug("CallOverlayEngine#registerRecordingMethodChannel called");
                new ChannelEndpoint(engine.executor.messenger, "com.example.phoneapp/recording_methods").setHandler(new CallRecorderChannel(appContext));
                logger.info("getOrCreate: new engine created and cached");
                // The engine is cached only after all three channels are registered, so any caller
                // that sees the cached engine gets a fully wired one.
                cachedEngine = engine;
                return engine;
            }
            logger.info("getOrCreate: returning already-cached engine (synchronized fast path)");
        }
        return engine;
    }

    /**
     * Maps a telecom Call state to the four CallState values and publishes it with no disconnect
     * cause.
     */
    public static void publishFromTelecomState(int telecomState, Uri handle) {
        AppLogger logger = AppLog.logger;
        logger.debug("CallStateBridge#publishFromTelecomState called with telecomState=" + telecomState);
        // Telecom states without a CallState equivalent (dialing,
        // connecting, ...) are not reported.
        CallState mapped;
        switch (telecomState) {
            case Call.STATE_RINGING:
                mapped = CallState.RINGING;
                break;
            case Call.STATE_HOLDING:
                mapped = CallState.HELD;
                break;
            case Call.STATE_ACTIVE:
                mapped = CallState.ACTIVE;
                break;
            case Call.STATE_DISCONNECTED:
                mapped = CallState.DISCONNECTED;
                break;
            default:
                mapped = null;
                break;
        }
        // For example, STATE_DIALING maps to null and returns here, leaving the buffered payload,
        // the log session and the ringer unchanged.
        if (mapped == null) {
            logger.info("publishFromTelecomState: telecomState=" + telecomState + " has no wire mapping, ignoring");
            return;
        }
        publish(mapped, handle);
    }

    /**
     * Accepts exactly one character: "5" plays that tone and returns true, while "", "12" or null
     * return false. With no active call it returns false before checking the digit.
     */
    public static boolean sendDtmf(String digit) {
        AppLogger logger = AppLog.logger;
        logger.debug("CallStateBridge#sendDtmf called with digit=" + digit);
        Call call = activeCall;
        if (call == null) {
            logger.warn("sendDtmf: no active call");
            return false;
        }
        if (digit != null) {
            Character character;
            if (digit.length() == 1) {
                character = digit.charAt(0);
            } else {
                character = null;
            }
            if (character != null) {
                call.playDtmfTone(character);
                // Stopping right after playing gives a short tone for each tap instead of one that
                // keeps sounding.
                call.stopDtmfTone();
                return true;
            }
        }
        logger.warn("sendDtmf: digit=" + digit + " is not exactly one character");
        return false;
    }

    /** Logs the step and returns the active call, warning when there is none. */
    public static Call activeCallOrWarn(String step) {
        AppLogger logger = AppLog.logger;
        logger.info("CallStateBridge#" + step + " called");
        Call call = CallStateBridge.activeCall;
        if (call == null) {
            logger.warn(step + ": no active call");
        }
        return call;
    }

    /**
     * Answers as audio-only and returns whether an active call was there to answer.
     */
    public static boolean answer() {
        Call call = activeCallOrWarn("answer");
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
        return call != null;
    }

    public static boolean decline() {
        Call call = activeCallOrWarn("decline");
        if (call != null) {
            // Rejects without sending a text reply.
            call.reject(false, null);
        }
        return call != null;
    }

    public static boolean endCall() {
        Call call = activeCallOrWarn("endCall");
        if (call != null) {
            call.disconnect();
        }
        return call != null;
    }

    /**
     * Only STATE_HOLDING leads to unhold; every other state, ringing included, asks for hold. true
     * means the request was sent, not that it took effect.
     */
    public static boolean toggleHold() {
        Call call = activeCallOrWarn("toggleHold");
        if (call == null) {
            return false;
        } else if (call.getState() == Call.STATE_HOLDING) {
            call.unhold();
        } else {
            call.hold();
        }
        return true;
    }

    /**
     * With no audio state, the call is treated as unmuted, so the toggle sets muted to true.
     */
    public static boolean toggleMute() {
        AppLogger logger = AppLog.logger;
        logger.info("CallStateBridge#toggleMute called");
        InCallService inCallService = CallStateBridge.inCallService;
        if (inCallService == null) {
            logger.warn("toggleMute: no active service");
            return false;
        } else {
            CallAudioState callAudioState = inCallService.getCallAudioState();
            boolean muted;
            if (callAudioState != null) {
                muted = callAudioState.isMuted();
            } else {
                muted = false;
            }
            boolean newMuted = !muted;
            logger.debug("toggleMute: currently muted=" + muted + ", toggling to " + newMuted);
            inCallService.setMuted(newMuted);
        }
        return true;
    }

    public static boolean isMuted() {
        InCallService service = CallStateBridge.inCallService;
        // With no attached InCallService or no audio state, mute and speaker both show as off.
        boolean isMuted = service != null && service.getCallAudioState() != null
                && service.getCallAudioState().isMuted();
        AppLog.logger.info("CallStateBridge#isMuted called, returning " + isMuted);
        return isMuted;
    }

    /**
     * Only ROUTE_SPEAKER counts; earpiece, wired headset and Bluetooth routes all report false.
     */
    public static boolean isSpeakerOn() {
        InCallService service = CallStateBridge.inCallService;
        boolean isSpeaker = service != null
                && service.getCallAudioState() != null
                && service.getCallAudioState().getRoute() == CallAudioState.ROUTE_SPEAKER;
        AppLog.logger.info("CallStateBridge#isSpeakerOn called, returning " + isSpeaker);
        return isSpeaker;
    }

    /**
     * Switches between the two routes: speaker goes to earpiece, and any other route, or no audio
     * state, goes to speaker.
     */
    public static boolean toggleSpeaker() {
        AppLogger logger = AppLog.logger;
        logger.debug("CallStateBridge#toggleSpeaker called");
        InCallService service = inCallService;
        if (service == null) {
            logger.warn("toggleSpeaker: no active service");
            return false;
        }
        CallAudioState callAudioState = service.getCallAudioState();
        Integer currentRoute;
        if (callAudioState != null) {
            currentRoute = callAudioState.getRoute();
        } else {
            currentRoute = null;
        }
        int newRoute = CallAudioState.ROUTE_SPEAKER;
        // For example, from a Bluetooth route the toggle goes to speaker, not back to Bluetooth.
        if (currentRoute != null && currentRoute.intValue() == CallAudioState.ROUTE_SPEAKER) {
            newRoute = CallAudioState.ROUTE_EARPIECE;
        }
        logger.info("toggleSpeaker: currentRoute=" + currentRoute + ", targetRoute=" + newRoute);
        service.setAudioRoute(newRoute);
        return true;
    }
}
