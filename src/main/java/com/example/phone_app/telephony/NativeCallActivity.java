/*
 * Shows and drives the native call screen. onCreate sets the lock-screen and wake flags, inflates
 * the layout, and wires the answer, decline, end, mute, speaker, hold and keypad buttons to
 * listener objects. It then draws an initial connecting state, registers itself in
 * CallStateBridge.nativeActivity, and replays the bridge's latestPayload through onState. onState
 * hands each update to a CallStateUpdater on the UI thread, while renderCallerInfo, renderAvatar
 * and updateCallButtons redraw from fields such as callState, number, displayName, photoUrl and
 * label. onDestroy unregisters from the bridge and shuts down the photo executor, ticker and
 * handler callbacks.
 */
package com.example.phone_app.telephony;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.phone_app.R;

import runnables.DurationTicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import logging.AppLog;

import app.telephony.CallActionListener;
import app.telephony.CallControlListener;
import app.telephony.CallState;
import app.telephony.CallStateBridge;
import app.telephony.CallStateUpdater;
import app.telephony.ContactLookupTask;
import app.telephony.ScreenWake;

/**
 * Native call screen built with the Android view system.
 *
 * It is shown over the lock screen via `setShowWhenLocked` / `setTurnScreenOn`
 * on API 27+ and via window flags on older versions.
 *
 * State updates arrive from [CallStateBridge], which holds this activity in its
 * nativeActivity field.
 */
public final class NativeCallActivity extends Activity {

    // ── Views ─────────────────────────────────────────────────────────────────
    public View incomingGroup;
    public View inCallGroup;
    public TextView callerNameText;
    public TextView numberText;
    public TextView labelText;
    public TextView durationText;
    public TextView statusText;

    // Avatar
    public View avatarContainer;
    public ImageView avatarImage;
    public TextView avatarText;
    /**
     * Copied into each ContactLookupTask when a photo load starts; renderAvatar reads it but does
     * not change it.
     */
    public int avatarRequestId = 0;
    /**
     * A single worker thread, so photo lookups run one at a time in the order renderAvatar submits
     * them. It is shut down in onDestroy and accepts no new tasks after that.
     */
    public final ExecutorService avatarExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so posted work runs on the UI thread. stopDurationTicker removes
     * the ticker from it, and onDestroy clears every pending message.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Background tints for initials avatars, indexed by colorForName; with ten entries, the index
     * is the character sum modulo 10.
     */
    public static final int[] AVATAR_PALETTE = {
            Color.parseColor("#546E7A"),
            Color.parseColor("#6D4C41"),
            Color.parseColor("#00897B"),
            Color.parseColor("#3949AB"),
            Color.parseColor("#7B1FA2"),
            Color.parseColor("#D81B60"),
            Color.parseColor("#00838F"),
            Color.parseColor("#43A047"),
            Color.parseColor("#F4511E"),
            Color.parseColor("#5E35B1"),
    };

    // In-call buttons
    public ImageButton btnMute, btnSpeaker, btnHold;
    /**
     * Avatar background used when no contact name is resolved; it has the same value as
     * INACTIVE_TINT.
     */
    public static final int DEFAULT_AVATAR_TINT = Color.parseColor("#3A3A3C");

    // ── State ─────────────────────────────────────────────────────────────────
    public CallState callState;
    public String callId;
    public String number;
    public String displayName;
    public String photoUrl;
    public String label;
    public Long connectedAtMillis;
    public long elapsedMillis;
    public boolean ended;

    public boolean durationTickerRunning;

    /**
     * Constructed with this activity and posted to mainHandler. stopDurationTicker removes it by
     * instance, so this single field is the object that removal matches.
     */
    public final DurationTicker durationTicker = new DurationTicker(this);

    // ═════════════════════════════════════════════════════════════════════════
    // Lifecycle
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logger.debug("NativeCallActivity#onCreate called");

        // API 27 and up use the ScreenWake helpers; older releases need the window flags, set here
        // before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ScreenWake.showWhenLockedNative(this);
            ScreenWake.turnScreenOnNative(this);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        setContentView(R.layout.activity_native_call);

        // Wire up view references
        incomingGroup = findViewById(R.id.incoming_group);
        inCallGroup = findViewById(R.id.in_call_group);
        callerNameText = findViewById(R.id.caller_name_text);
        numberText = findViewById(R.id.number_text);
        labelText = findViewById(R.id.label_text);
        durationText = findViewById(R.id.duration_text);
        statusText = findViewById(R.id.status_text);
        avatarContainer = findViewById(R.id.avatar_container);
        avatarImage = findViewById(R.id.avatar_image);
        avatarText = findViewById(R.id.avatar_text);

        // Incoming call buttons
        ImageButton btnAnswer = findViewById(R.id.btn_answer);
        ImageButton btnDecline = findViewById(R.id.btn_decline);
        // Answer, decline, end and hold share CallActionListener and differ only by the integer
        // given here; mute, speaker and keypad use CallControlListener, which also receives this
        // activity.
        btnAnswer.setOnClickListener(new CallActionListener(0));
        btnDecline.setOnClickListener(new CallActionListener(1));

        // In-call buttons
        ImageButton btnEnd = findViewById(R.id.btn_end);
        btnEnd.setOnClickListener(new CallActionListener(2));

        btnMute = findViewById(R.id.btn_mute);
        btnMute.setOnClickListener(new CallControlListener(this, 0));

        btnSpeaker = findViewById(R.id.btn_speaker);
        btnSpeaker.setOnClickListener(new CallControlListener(this, 1));

        btnHold = findViewById(R.id.btn_hold);
        btnHold.setOnClickListener(new CallActionListener(3));

        ImageButton btnKeypad = findViewById(R.id.btn_keypad);
        btnKeypad.setOnClickListener(new CallControlListener(this, 2));

        // Reset call state
        callState = null;
        // callState and number start null, so the first render shows the fallback name "Unknown
        // number" and hides the number and label lines until a state arrives.
        number = null;

        // Initial visibility before the first state event arrives.
        incomingGroup.setVisibility(View.GONE);
        inCallGroup.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.GONE);
        statusText.setText("Connecting\u2026");
        // Runs before the activity registers with the bridge, so every view and button exists
        // before a bridge callback such as DialerInCallService.onCallAudioStateChanged can reach
        // updateCallButtons.
        renderCallerInfo();
        renderAvatar();
        updateCallButtons();

        // Register as the native event listener
        AppLog.logger.debug("CallStateBridge#setNativeListener called");
        CallStateBridge.nativeActivity = this;

        // Apply any state that arrived before the activity was created
        Map<String, String> pending = (Map<String, String>) CallStateBridge.latestPayload;
        // Replays the last published state because the bridge may have published before this
        // activity existed. The stored string is upper-cased with Locale.ROOT before
        // CallState.valueOf, so "ringing" maps to RINGING.
        if (pending != null) {
            CallState initialState = CallState.valueOf(pending.get("state") != null ? pending.get("state").toUpperCase(Locale.ROOT) : "");
            onState(initialState, pending.get("number"), pending.get("callId"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logger.debug("NativeCallActivity#onDestroy called");
        AppLog.logger.debug("CallStateBridge#setNativeListener called");
        // Cleared first so bridge callbacks stop reaching this activity while it is torn down.
        CallStateBridge.nativeActivity = null;

        CallState terminalState = null;
        Map<String, String> pending = (Map<String, String>) CallStateBridge.latestPayload;
        if (pending != null) {
            terminalState = CallState.valueOf(pending.get("state") != null ? pending.get("state").toUpperCase(Locale.ROOT) : "");
        }

        // An already queued photo lookup may still finish, but no new ones are accepted. The
        // ticker and all remaining handler messages are removed after it; the null token matches
        // every message.
        avatarExecutor.shutdown();
        stopDurationTicker();

        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.logger.debug("NativeCallActivity#onNewIntent called");
        // Only stores the intent and reapplies the lock-screen flags; views and state are not
        // reset, so updates keep arriving through onState.
        setIntent(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            ScreenWake.showWhenLockedNative(this);
            ScreenWake.turnScreenOnNative(this);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // State update from CallStateBridge
    // ═════════════════════════════════════════════════════════════════════════

    /** Posts the new call state to the UI thread. */
    public void onState(CallState state, String number, String callId) {
        AppLog.logger.debug("NativeCallActivity#onState called with state=" + state + ", number=" + number);

        // The caller may be on any thread, so the call id, number and state are wrapped in a
        // CallStateUpdater and run on the UI thread; runOnUiThread runs it at once when already
        // there.
        runOnUiThread(new CallStateUpdater(callId, this, number, state));
    }

    /**
     * Reads mute and speaker from CallStateBridge on every call rather than caching them. It
     * touches views, so it runs on the UI thread, as DialerInCallService arranges with
     * runOnUiThread.
     */
    public void updateCallButtons() {
        // Hold follows only callState == HELD.
        boolean isMuted = CallStateBridge.isMuted();
        btnMute.setImageResource(isMuted ? R.drawable.ic_mic_off : R.drawable.ic_mic);
        btnMute.setBackgroundTintList(ColorStateList.valueOf(
                isMuted ? ACTIVE_TINT : INACTIVE_TINT));

        boolean isSpeaker = CallStateBridge.isSpeakerOn();
        btnSpeaker.setImageResource(isSpeaker ? R.drawable.ic_volume_up : R.drawable.ic_volume_down);
        btnSpeaker.setBackgroundTintList(ColorStateList.valueOf(
                isSpeaker ? ACTIVE_TINT : INACTIVE_TINT));
        btnHold.setBackgroundTintList(ColorStateList.valueOf(
                callState == CallState.HELD ? ACTIVE_TINT : INACTIVE_TINT));
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Avatar
    // ═════════════════════════════════════════════════════════════════════════

    public void renderAvatar() {
        // Clears any previous drawable first, so a photo from an earlier render is not left
        // showing while the next branch sets itself up.
        avatarImage.setImageDrawable(null);

        // Without a resolved name, the generic person icon is shown even when photoUrl is set.
        if (displayName == null) {
            AppLog.logger.info("renderAvatar: no contact resolved, showing person icon");
            avatarText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            avatarImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            avatarImage.setImageResource(R.drawable.ic_person);
            avatarContainer.setBackgroundTintList(ColorStateList.valueOf(DEFAULT_AVATAR_TINT));
            return;
        }

        // Only http and https URLs start a load; any other non-empty value falls through to
        // initials.
        if (photoUrl != null
                && !photoUrl.isEmpty()
                && (photoUrl.startsWith("http://") || photoUrl.startsWith("https://"))) {
            AppLog.logger.info("renderAvatar: attempting photo load for " + photoUrl);
            avatarText.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
            avatarImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            // The container tint is cleared only in the photo branch; the icon and initials
            // branches each set one.
            avatarContainer.setBackgroundTintList(null);
            int requestId = avatarRequestId;
            ContactLookupTask task = new ContactLookupTask(photoUrl, this, requestId);
            avatarExecutor.execute(task);
        } else {
            AppLog.logger.info("renderAvatar: showing initials for displayName=" + displayName);
            avatarImage.setVisibility(View.GONE);
            avatarText.setVisibility(View.VISIBLE);
            avatarText.setText(buildInitials(displayName));
            avatarContainer.setBackgroundTintList(ColorStateList.valueOf(colorForName(displayName)));
        }
    }

    /**
     * Takes the first letter of the first and last whitespace-separated words, upper-cased with
     * Locale.ROOT. "  ada  de lovelace " trims to "ada  de lovelace", splits into ada, de and
     * lovelace, and gives "AL"; a single word "cher" gives "C".
     */
    private static String buildInitials(String name) {
        String trimmed = StringsKt.trim(name).toString();

        // Split the trimmed name on runs of whitespace
        Pattern pattern = Pattern.compile("\\s+");
        Matcher matcher = pattern.matcher(trimmed);
        Iterable<?> parts;
        // No whitespace inside the trimmed name means a one-element list, which holds the empty
        // string when the name was blank.
        if (!matcher.find()) {
            parts = CollectionsKt.listOf(trimmed);
        } else {
            ArrayList<String> split = new ArrayList<>(10);
            int start = 0;
            do {
                split.add(trimmed.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            split.add(trimmed.subSequence(start, trimmed.length()).toString());
            parts = split;
        }

        // A blank name trims to "" and survives the split as one empty piece; dropping it leaves
        // nothing, so the result is "?".
        List<String> nonEmptyParts = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                nonEmptyParts.add((String) part);
            }
        }

        if (nonEmptyParts.isEmpty())
            return "?";

        if (nonEmptyParts.size() == 1)
            return StringsKt.take(CollectionsKt.first(nonEmptyParts), 1).toUpperCase(Locale.ROOT);

        String prefix = StringsKt.take(CollectionsKt.first(nonEmptyParts), 1);
        String lastFragment = StringsKt.take(CollectionsKt.last(nonEmptyParts), 1);
        return prefix.concat(lastFragment).toUpperCase(Locale.ROOT);
    }

    /**
     * Sums the char codes of the untrimmed name and uses the sum modulo the palette size as the
     * index. For "Bo", 66 + 111 = 177, giving index 7. A blank name keeps the sum at 0 and gets
     * the first entry.
     */
    private static int colorForName(String name) {
        int hash = 0;
        if (StringsKt.trim(name).toString().length() != 0) {
            for (int i = 0; i < name.length(); i++) {
                hash += name.charAt(i);
            }
        }
        return AVATAR_PALETTE[hash % AVATAR_PALETTE.length];
    }

    // ═════════════════════════════════════════════════════════════════════════
    // UI helpers
    // ═════════════════════════════════════════════════════════════════════════

    public void renderCallerInfo() {
        // A null number is treated as empty so the length checks below work.
        String displayNumber = number != null ? number : "";
        String effectiveName = displayName;

        // Always show the best available display name; fall back to the raw number
        // (or "Unknown caller/number") when no contact is resolved.
        String name = effectiveName != null ? effectiveName
                : (displayNumber.length() > 0 ? displayNumber
                        : (callState == CallState.RINGING ? "Unknown caller" : "Unknown number"));
        callerNameText.setText(name);

        // ── Incoming state: show number underneath when a separate numeric value
        // is available
        if (callState != CallState.RINGING) {
            // Outside RINGING, including the initial null state, only the name line is shown.
            numberText.setVisibility(View.GONE);
            labelText.setVisibility(View.GONE);
            return;
        }

        // While ringing, a resolved name shows the number below it. With no name, the top line
        // already holds the number or "Unknown caller", and the lower line reads "Unknown number";
        // a name with an empty number hides the lower line.
        if (effectiveName != null && displayNumber.length() > 0) {
            numberText.setText(displayNumber);
            numberText.setVisibility(View.VISIBLE);
        } else if (effectiveName == null) {
            numberText.setText("Unknown number");
            numberText.setVisibility(View.VISIBLE);
        } else {
            numberText.setVisibility(View.GONE);
        }

        // label can only appear in the ringing state, since every other state returned above.
        if (label != null) {
            labelText.setText(label);
            labelText.setVisibility(View.VISIBLE);
        } else {
            labelText.setVisibility(View.GONE);
        }
    }

    public void stopDurationTicker() {
        AppLog.logger.debug("stopDurationTicker: stopping");
        durationTickerRunning = false;
        // removeCallbacks matches by instance, so only pending posts of this durationTicker object
        // are dropped.
        mainHandler.removeCallbacks(durationTicker);
    }

    /**
     * Integer division drops the milliseconds, and minutes wrap at 60, so hours never appear:
     * 3,725,000 ms is 3725 s, giving "02:05".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000L;
        return String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Button colours
    // ═════════════════════════════════════════════════════════════════════════

    public static final int INACTIVE_TINT = Color.parseColor("#3A3A3C");
    /**
     * Button backgrounds for the on and off states in updateCallButtons; as static finals, they
     * are set at class initialisation, before any instance method uses them.
     */
    public static final int ACTIVE_TINT = Color.parseColor("#00897B");

}
