/*
 * Saves and reads Power rows through Room's RoomDatabase. Each row's boolean field is kept in a
 * column named type as 1 or 0. insert and deleteById run a prepared adapter and a shared delete
 * statement inside transactions. getAll uses a pooled query to turn every row back into a Power.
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

import com.dornefen.ptt.mdm.db.entity.Power;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PowerDaoImpl implements PowerDao {
  /**
   * Database used by every statement and transaction in this class.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Power> __insertionAdapterOfPower;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public PowerDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPower = new EntityInsertionAdapter<Power>(__db) {
      @Override
      public String createQuery() {
        // A bound id of 0 goes in as NULL through nullif. Any other id is kept, and OR REPLACE
        // overwrites a row that conflicts on a key.
        return "INSERT OR REPLACE INTO `Power` (`id`,`type`,`date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Power entity) {
        statement.bindLong(1, entity.id);
        final int _tmp;
        // The boolean type field is written as 1 when true and 0 when false.
        _tmp = entity.type ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Power WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Power> getAll() {
    final String _sql = "SELECT * FROM Power";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // This index points at the column named type, whose value becomes the entity's boolean.
      final int _cursorIndexOfIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // Presized to the row count, so an empty table gives an empty list.
      final List<Power> _result = new ArrayList<Power>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Power _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpIsConnected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
        // Any non-zero value reads as true, so 1 becomes true and 0 becomes false.
        _tmpIsConnected = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new Power(_tmpId,_tmpIsConnected,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Releases the cursor and the pooled query on every exit, including a throw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction opens. A missing id deletes zero rows
    // without raising an error.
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
  public void insert(final Power power) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // setTransactionSuccessful is reached only when the insert does not throw, and endTransaction always runs.
    try {
      // Executes the prepared INSERT OR REPLACE with this entity's values.
      __insertionAdapterOfPower.insert(power);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
