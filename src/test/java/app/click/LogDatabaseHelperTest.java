/*
 * Checks that ptt_log stores the EVENT, DATE, URI, NAME, CALL_TYPE and DURATION columns and
 * returns rows sorted by DATE. The one test inserts two rows out of date order, using the row()
 * builder, and reads them back by column name.
 */
package app.click;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogDatabaseHelperTest {

    @Test
    public void callLogRowsGoInAndComeBackOldestFirst() {
        // The Robolectric application context gives the helper a database for this test alone;
        // getWritableDatabase is what makes the helper build its schema.
        SQLiteDatabase db = new LogDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The later row (DATE 2000) goes in first, so only the ORDER BY can put Team's row (DATE
        // 1000) at the front.
        db.insert("ptt_log", null, row(1, 2000L, "sip:bob@ptt", "Bob", 2, 15000L));
        db.insert("ptt_log", null, row(0, 1000L, "sip:team@ptt", "Team", 0, 42000L));

        // try-with-resources closes the cursor before the database is closed below.
        try (Cursor cursor = db.rawQuery("SELECT * FROM ptt_log ORDER BY DATE", null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Team", cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
            assertEquals(42000L, cursor.getLong(cursor.getColumnIndexOrThrow("DURATION")));
            cursor.moveToNext();
            assertEquals("sip:bob@ptt", cursor.getString(cursor.getColumnIndexOrThrow("URI")));
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("CALL_TYPE")));
            // bob's row was stored with EVENT 1, so this shows each row keeps its own integer
            // columns after sorting.
            assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("EVENT")));
        }
        db.close();
    }

    /**
     * Keys must match the table's column names exactly, or the getColumnIndexOrThrow lookups in
     * the test fail.
     */
    private static ContentValues row(int event, long date, String uri, String name, int callType, long duration) {
        ContentValues values = new ContentValues();
        values.put("EVENT", event);
        values.put("DATE", date);
        values.put("URI", uri);
        values.put("NAME", name);
        values.put("CALL_TYPE", callType);
        values.put("DURATION", duration);
        return values;
    }
}
