/*
 * Saves and reads WatchLog rows, each an id and a date, through Room's RoomDatabase. insert runs a
 * prepared adapter inside a transaction. getAll and getById each use a pooled query and map rows
 * back to WatchLog objects. Unlike the other record types, this one has no delete.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dornefen.ptt.mdm.db.entity.WatchLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WatchLogDaoImpl implements WatchLogDao {
  public final RoomDatabase __db;

  /**
   * Adapter built once in the constructor and reused by every insert.
   */
  public final EntityInsertionAdapter<WatchLog> __insertionAdapterOfEventDao;

  public WatchLogDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventDao = new EntityInsertionAdapter<WatchLog>(__db) {
      @Override
      public String createQuery() {
        // No nullif here, so an id of 0 is stored as 0. Inserting the same id again replaces the
        // earlier row.
        return "INSERT OR REPLACE INTO `WatchLog` (`id`,`date`) VALUES (?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final WatchLog entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
  }

  @Override
  public void insert(final WatchLog event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only if the insert does not throw, and endTransaction
    // runs on every path.
    try {
      __insertionAdapterOfEventDao.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WatchLog> getAll() {
    final String _sql = "SELECT * FROM WatchLog";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Sized from the row count, so an empty table yields an empty list, never null.
      final List<WatchLog> _result = new ArrayList<WatchLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WatchLog _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new WatchLog(_tmpId,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are returned even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WatchLog getById(final int logId) {
    final String _sql = "SELECT * FROM WatchLog WHERE id = ?";
    // Pooled query with one argument slot, filled at position 1 by the next bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, logId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final WatchLog _result;
      // Only the first matching row is read. With no match, for example an id of 99 that was never
      // inserted, the result is null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result = new WatchLog(_tmpId,_tmpDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every exit, including the null return and any thrown exception.
      _cursor.close();
      _statement.release();
    }
  }
}
