/*
 * Saves and reads Gps rows, each holding an id, an integer status and a date, through Room's
 * RoomDatabase. insert passes the entity to a prepared insertion adapter, and deleteById binds a
 * reusable delete statement. Each of these runs in its own transaction. getAll reads the whole
 * table through a pooled query and builds one Gps per row.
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

import com.dornefen.ptt.mdm.db.entity.Gps;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GpsDaoImpl implements GpsDao {
  /**
   * Database every statement and transaction here uses, set once in the constructor.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Gps> __insertionAdapterOfGps;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public GpsDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGps = new EntityInsertionAdapter<Gps>(__db) {
      @Override
      public String createQuery() {
        // When id is 0, nullif sends NULL instead. Any other id, say 12, is written as 12 and
        // replaces a conflicting row.
        return "INSERT OR REPLACE INTO `Gps` (`id`,`status`,`date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Gps entity) {
        // Positions 1 to 3 must follow the column order in createQuery.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.status);
        statement.bindLong(3, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Gps WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Gps> getAll() {
    final String _sql = "SELECT * FROM Gps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, before the list is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Presized to the cursor's row count, so an empty table returns an empty list.
      final List<Gps> _result = new ArrayList<Gps>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Gps _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new Gps(_tmpId,_tmpStatus,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally holds even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound first, then executed inside the transaction. An unknown id
    // deletes nothing and raises no error.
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
  public void insert(final Gps gps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only when the insert does not throw, and endTransaction always runs.
    try {
      // Executes the prepared INSERT OR REPLACE for this one entity.
      __insertionAdapterOfGps.insert(gps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
