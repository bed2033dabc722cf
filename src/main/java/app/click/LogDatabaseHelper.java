/*
 * Opens the SQLite call-log database and creates its single ptt_log table, whose columns match the
 * PttLogEntry fields.
 */
package app.click;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.attachment.FileLogger;

public class LogDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ptt_log.db";
    private static final int DB_VERSION = 1;

    public LogDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite an INTEGER PRIMARY KEY aliases the rowid, so an insert without an ID gets one
        // assigned.
        db.execSQL("CREATE TABLE ptt_log ("
                + "ID INTEGER PRIMARY KEY,"
                + "EVENT INTEGER,"
                + "DATE INTEGER,"
                + "URI TEXT,"
                + "NAME TEXT,"
                + "CALL_TYPE INTEGER,"
                + "DURATION INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldver, int newver) {
        // Only logs, so a version bump leaves the schema unchanged.
        FileLogger.debug("LogDatabase", "Database upgrade");
    }
}
