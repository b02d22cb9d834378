package app.telephony;

import android.view.View;
import android.widget.TextView;

import logging.AppLog;

/**
 * Sends the tapped DTMF key's digit to the active call and appends it to
 * the shown digits.
 */
public final class DtmfKeyListener implements View.OnClickListener {
    public final StringBuilder digitBuffer;
    public final TextView display;

    public DtmfKeyListener(final StringBuilder digitBuffer, final TextView display) {
        this.digitBuffer = digitBuffer;
        this.display = display;
    }

    @Override
    public final void onClick(final View key) {
        // The tapped view must be a TextView; its text is the digit sent.
        final String digit = ((TextView) key).getText().toString();
        AppLog.logger.debug("NativeCallActivity: DTMF digit tapped=" + digit);
        CallStateBridge.sendDtmf(digit);
        // The digit is shown even when sendDtmf returned false, for example with no active call.
        this.display.setText(this.digitBuffer.append(digit).toString());
    }
}
