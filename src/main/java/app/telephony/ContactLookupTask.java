package app.telephony;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.phone_app.telephony.NativeCallActivity;

import dispatch.CallbackHolder;
import logging.AppLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Objects;

import kotlin.io.CloseableKt;

/**
 * Background work for the call screen: kind 0 downloads an avatar bitmap, kind 1 looks up the
 * contact for a number, kind 2 hands a value to a callback.
 */
public final class ContactLookupTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object target;
    public final int token;

    public ContactLookupTask(NativeCallActivity nativeCallActivity, String number, int token) {
        this.kind = 1;
        this.target = nativeCallActivity;
        this.payload = number;
        this.token = token;
    }

    @Override
    public final void run() {
        ContactMatch contactMatch;
        Bitmap bitmap;
        int kind = this.kind;
        Object target = this.target;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                String photoUrl = (String) payload;
                NativeCallActivity nativeCallActivity = (NativeCallActivity) target;
                bitmap = null;
                try {
                    URLConnection openConnection = new URL(photoUrl).openConnection();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.connect();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    Bitmap decodeStream;
                    try {
                        decodeStream = BitmapFactory.decodeStream(inputStream);
                    } catch (Throwable throwable) {
                        CloseableKt.closeFinally(inputStream, throwable);
                        throw throwable;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                    bitmap = decodeStream;
                } catch (Exception exception) {
                    AppLog.logger.error(exception, "loadAvatarPhoto: failed to load " + photoUrl);
                }
                nativeCallActivity.mainHandler.post(new LookupResultUpdater(this.token, nativeCallActivity, photoUrl, bitmap, 1));
                return;
            case 1:
                NativeCallActivity nativeCallActivity2 = (NativeCallActivity) target;
                String[] selectionArgs = {(String) payload};
                Context applicationContext = nativeCallActivity2.getApplicationContext();
                CallStateBridge callStateBridge = PhoneAppDatabaseHelper.holder;
                AppLog.logger.debug("PhoneAppDatabase#readableDb called");
                SQLiteDatabase sQLiteDatabase = callStateBridge.getDatabase(applicationContext).getReadableDatabase();
                Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT contacts.display_name, contacts.photo_uri, phone_numbers.label\nFROM contacts\nINNER JOIN phone_numbers ON phone_numbers.contact_id = contacts.id\nWHERE phone_numbers.number = ?\nLIMIT 1", selectionArgs);
                try {
                    if (cursorRawQuery.moveToFirst()) {
                        contactMatch = new ContactMatch(Objects.requireNonNull(cursorRawQuery.getString(0)), cursorRawQuery.isNull(1) ? null : cursorRawQuery.getString(1), !cursorRawQuery.isNull(2) ? cursorRawQuery.getString(2) : null);
                    } else {
                        contactMatch = null;
                    }
                } catch (Throwable throwable) {
                    CloseableKt.closeFinally(cursorRawQuery, throwable);
                    throw throwable;
                }
                cursorRawQuery.close();
                nativeCallActivity2.mainHandler.post(new LookupResultUpdater(this.token, nativeCallActivity2, (String) payload, contactMatch, 0));
                return;
            default:
                ((CallbackHolder) payload).callback.deliver(this.token, target);
                return;
        }
    }

    public ContactLookupTask(CallbackHolder holder, int token, Object value) {
        this.kind = 2;
        this.payload = holder;
        this.token = token;
        this.target = value;
    }

    public ContactLookupTask(String photoUrl, NativeCallActivity nativeCallActivity, int token) {
        this.kind = 0;
        this.payload = photoUrl;
        this.target = nativeCallActivity;
        this.token = token;
    }
}
