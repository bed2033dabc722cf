package app.dao;

import android.database.Cursor;

import app.callbacks.g_2;
import app.callbacks.s_2;
import app.callbacks.u_2;
import app.callbacks.x;
import f1.b_2;
import f1.c_2;
import g1.e_2;

import app.entity.Power;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PowerDaoImpl implements PowerDao {
  public final s_2 __db;

  public final g_2<Power> __insertionAdapterOfPower;

  public final x __preparedStmtOfDeleteById;

  public PowerDaoImpl(final s_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfPower = new g_2<Power>(__db) {
      @Override
      public String c() {
        // An id of 0 is bound as NULL by nullif, so it never overwrites a stored row with id 0.
        // Any other id replaces the row that has that id.
        return "INSERT OR REPLACE INTO `Power` (`id`,`type`,`date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void e(final e_2 statement, final Power entity) {
        statement.V(1, entity.id);
        final int _tmp;
        // The boolean type field is stored as 1 or 0.
        _tmp = entity.type ? 1 : 0;
        statement.V(2, _tmp);
        statement.V(3, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new x(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM Power WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Power> getAll() {
    final String _sql = "SELECT * FROM Power";
    final u_2 _statement = u_2.q(_sql, 0);
    __db.b();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      // The type column holds the connection flag that is passed to Power as a boolean.
      final int _cursorIndexOfIsConnected = b_2.b(_cursor, "type");
      final int _cursorIndexOfDate = b_2.b(_cursor, "date");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<Power> _result = new ArrayList<Power>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Power _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpIsConnected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsConnected);
        // Any nonzero value reads as true, so a stored 2 also gives true.
        _tmpIsConnected = _tmp != 0;
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new Power(_tmpId,_tmpIsConnected,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.r();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.b();
    final e_2 _stmt = __preparedStmtOfDeleteById.a();
    int _argIndex = 1;
    _stmt.V(_argIndex, id);
    __db.a();
    __db.i();
    // o is reached only when the delete does not throw. j runs either way before the statement is
    // handed back.
    try {
      _stmt.s();
      __db.o();
    } finally {
      __db.j();
      // hand the shared statement back for reuse
      if (_stmt == __preparedStmtOfDeleteById.c) {
        __preparedStmtOfDeleteById.a.set(false);
      }
    }
  }

  @Override
  public void insert(final Power power) {
    __db.b();
    __db.a();
    // o is reached only when the insert does not throw, and j always runs.
    __db.i();
    try {
      __insertionAdapterOfPower.f(power);
      __db.o();
    } finally {
      __db.j();
    }
  }
}
