/*
 * Saves and reads Connectivity rows through Room's RoomDatabase. The constructor prepares an
 * insertion adapter and a reusable delete statement, and insert and deleteById each wrap one of
 * them in a transaction. getAll reads every row with a pooled query and rebuilds each
 * Connectivity. It maps a NULL type back to null and stores status as an integer flag.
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

import com.dornefen.ptt.mdm.db.entity.Connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectivityDaoImpl implements ConnectivityDao {
  /**
   * Database shared by the adapter, the delete statement and every query here.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Connectivity> __insertionAdapterOfConnectivity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public ConnectivityDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConnectivity = new EntityInsertionAdapter<Connectivity>(__db) {
      @Override
      public String createQuery() {
        // A bound id of 0 becomes NULL through nullif, and other ids are stored unchanged. OR
        // REPLACE makes an insert whose key already exists overwrite that row.
        return "INSERT OR REPLACE INTO `Connectivity` (`id`,`type`,`status`,`date`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Connectivity entity) {
        statement.bindLong(1, entity.id);
        // A null type must be bound with bindNull, so it is stored as SQL NULL.
        if (entity.type == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.type);
        }
        final int _tmp;
        // The boolean is stored as 1 for true and 0 for false.
        _tmp = entity.status ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Connectivity WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Connectivity> getAll() {
    final String _sql = "SELECT * FROM Connectivity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is absent, so a renamed column fails here rather than
      // mid-loop.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<Connectivity> _result = new ArrayList<Connectivity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Connectivity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpType;
        // The NULL check keeps a NULL type as Java null when read back, instead of relying on
        // getString.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final boolean _tmpStatus;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfStatus);
        // Any non-zero value counts as true, so a stored 2 also reads back as true.
        _tmpStatus = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new Connectivity(_tmpId,_tmpType,_tmpStatus,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are given back in finally, so a failure during mapping leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before beginTransaction. Deleting an id that is not present changes no rows
    // and does not throw.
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
  public void insert(final Connectivity connectivity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only when the insert does not throw, and endTransaction always runs.
    try {
      // Runs the prepared INSERT OR REPLACE with this entity's fields bound.
      __insertionAdapterOfConnectivity.insert(connectivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
