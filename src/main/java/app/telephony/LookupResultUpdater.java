package app.telephony;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.example.phone_app.telephony.NativeCallActivity;

import logging.AppLog;
import kotlin.jvm.internal.Intrinsics;

public final class LookupResultUpdater implements Runnable {
    public final int kind;
    public final NativeCallActivity activity;
    public final int token;
    public final String number;
    public final Object result;

    public LookupResultUpdater(int token, NativeCallActivity nativeCallActivity, String number, Object result, int kind) {
        this.kind = kind;
        this.token = token;
        this.activity = nativeCallActivity;
        this.number = number;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ContactMatch contactMatch = (ContactMatch) this.result;
                NativeCallActivity nativeCallActivity = this.activity;
                int currentToken = nativeCallActivity.avatarRequestId;
                int requestToken = this.token;
                String number = this.number;
                // A result from an older session is dropped.
                if (requestToken != currentToken) {
                    AppLog.logger.debug("maybeLookupContact: stale token ("+requestToken+" != "+currentToken+"), discarding result for number="+number);
                    return;
                } else if (contactMatch == null) {
                    AppLog.logger.debug("maybeLookupContact: no contact matched number=" + number);
                    return;
                } else {
                    nativeCallActivity.displayName = contactMatch.displayName;
                    nativeCallActivity.photoUrl = contactMatch.photoUri;
                    nativeCallActivity.label = contactMatch.label;
                    AppLog.logger.info("maybeLookupContact: resolved contact displayName="+contactMatch.displayName);
                    nativeCallActivity.renderAvatar();
                    nativeCallActivity.renderCallerInfo();
                    return;
                }
            default:
                Bitmap bitmap = (Bitmap) this.result;
                NativeCallActivity nativeCallActivity2 = this.activity;
                int currentToken2 = nativeCallActivity2.avatarRequestId;
                int requestToken2 = this.token;
                String number2 = this.number;
                if (requestToken2 != currentToken2) {
                    AppLog.logger.debug("loadAvatarPhoto: stale token, discarding bitmap for " + number2);
                    return;
                } else if (bitmap != null) {
                    AppLog.logger.debug("loadAvatarPhoto: loaded bitmap for " + number2);
                    ImageView imageView = nativeCallActivity2.avatarImage;
                    if (imageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("avatarImage");
                        throw null;
                    }
                    imageView.setImageBitmap(bitmap);
                    return;
                } else {
                    AppLog.logger.debug("loadAvatarPhoto: no bitmap for "+number2+", leaving blank");
                    return;
                }
        }
    }
}
