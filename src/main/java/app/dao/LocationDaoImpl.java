/*
 * Saves and reads LocationEntry objects in the table named Location, through Room's RoomDatabase.
 * The constructor prepares an insertion adapter and a reusable delete statement. insert and
 * deleteById run these inside transactions. getAll maps every row back to a LocationEntry, with
 * latitude and longitude as doubles, accuracy as a float and date as a long.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dornefen.ptt.mdm.db.entity.LocationEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationDaoImpl implements LocationDao {
  /**
   * Database every statement and query in this class runs against, set once at construction.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<LocationEntry> __insertionAdapterOfLocationEntry;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public LocationDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntry = new EntityInsertionAdapter<LocationEntry>(__db) {
      @Override
      public String createQuery() {
        // The table name is Location, not the entity's class name. nullif stores a bound id of 0
        // as NULL, and a non-zero id replaces any row that conflicts on a key.
        return "INSERT OR REPLACE INTO `Location` (`id`,`latitude`,`longitude`,`accuracy`,`date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final LocationEntry entity) {
        // Positions 1 to 5 must keep the column order of createQuery.
        statement.bindLong(1, entity.id);
        statement.bindDouble(2, entity.latitude);
        statement.bindDouble(3, entity.longitude);
        // The float accuracy is widened to a double for binding and read back with getFloat. A
        // value such as 3.5 comes back unchanged.
        statement.bindDouble(4, entity.accuracy);
        statement.bindLong(5, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Location WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<LocationEntry> getAll() {
    final String _sql = "SELECT * FROM Location";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if its column is missing, before any row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Sized from the row count, so an empty table yields an empty list rather than null.
      final List<LocationEntry> _result = new ArrayList<LocationEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationEntry _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        // Constructor arguments follow the same order as the columns read above.
        _item = new LocationEntry(_tmpId,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor closing and query release run even when a row read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // Bound before the transaction begins. An id with no row removes nothing and does not fail.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    // setTransactionSuccessful is reached only when the delete does not throw. endTransaction runs either way before the statement is
    // handed back.
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // hand the shared statement back for reuse
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void insert(final LocationEntry location) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only when the insert does not throw, and endTransaction always runs.
    try {
      // Runs the prepared INSERT OR REPLACE with this entry's five values.
      __insertionAdapterOfLocationEntry.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
