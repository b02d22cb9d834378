package app.telephony;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import logging.AppLog;
import logging.AppLogger;

public final class PhoneAppDatabaseHelper extends SQLiteOpenHelper {
    public static volatile PhoneAppDatabaseHelper instance = null;
    public static final CallStateBridge holder = new CallStateBridge();

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        AppLog.logger.debug("PhoneAppDatabase#onConfigure: enabling foreign key constraints");
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppLogger appLogger = AppLog.logger;
        appLogger.info("PhoneAppDatabase#onCreate: bootstrapping full schema (this process is the first to ever open phone_app.db)");
        db.execSQL("CREATE TABLE IF NOT EXISTS contacts (\n    id            INTEGER PRIMARY KEY AUTOINCREMENT,\n    device_id     TEXT UNIQUE,\n    display_name  TEXT NOT NULL,\n    photo_uri     TEXT,\n    is_favourite  INTEGER DEFAULT 0,\n    last_synced   INTEGER NOT NULL\n);");
        db.execSQL("CREATE TABLE IF NOT EXISTS phone_numbers (\n    id           INTEGER PRIMARY KEY AUTOINCREMENT,\n    contact_id   INTEGER NOT NULL REFERENCES contacts(id) ON DELETE CASCADE,\n    number       TEXT NOT NULL,\n    label        TEXT\n);");
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (\n    id            INTEGER PRIMARY KEY AUTOINCREMENT,\n    contact_id    INTEGER REFERENCES contacts(id) ON DELETE SET NULL,\n    number        TEXT NOT NULL,\n    direction     TEXT NOT NULL,\n    timestamp     INTEGER NOT NULL,\n    duration_sec  INTEGER\n);");
        db.execSQL("CREATE TABLE IF NOT EXISTS recordings (\n    id            INTEGER PRIMARY KEY AUTOINCREMENT,\n    call_log_id   INTEGER NOT NULL REFERENCES call_log(id) ON DELETE CASCADE,\n    file_path     TEXT NOT NULL,\n    consent_given INTEGER NOT NULL DEFAULT 0,\n    created_at    INTEGER NOT NULL\n);");
        appLogger.debug("PhoneAppDatabase#onCreate: creating indexes");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_contacts_display_name ON contacts(display_name);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_contacts_is_favourite ON contacts(is_favourite);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_call_log_timestamp ON call_log(timestamp);");
        appLogger.debug("PhoneAppDatabase#onCreate: schema bootstrap complete");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.logger.info("PhoneAppDatabase#onUpgrade(oldVersion=" + oldVersion + ", newVersion=" + newVersion + "): no-op, no migrations yet");
    }

    public PhoneAppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }
}
