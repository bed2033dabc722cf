package app.dao;

import android.database.Cursor;

import app.callbacks.g_2;
import app.callbacks.s_2;
import app.callbacks.u_2;
import app.callbacks.x;
import f1.b_2;
import f1.c_2;
import g1.e_2;

import app.entity.Battery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BatteryDaoImpl implements BatteryDao {
  public final s_2 __db;

  public final g_2<Battery> __insertionAdapterOfBattery;

  public final x __preparedStmtOfDeleteById;

  public BatteryDaoImpl(final s_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfBattery = new g_2<Battery>(__db) {
      @Override
      public String c() {
        // An id of 0 is bound as NULL by nullif, so it never overwrites a stored row with id 0.
        // Any other id replaces the row that has that id.
        return "INSERT OR REPLACE INTO `Battery` (`id`,`level`,`date`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void e(final e_2 statement, final Battery entity) {
        statement.V(1, entity.id);
        statement.V(2, entity.level);
        statement.V(3, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new x(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM Battery WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<Battery> getAll() {
    final String _sql = "SELECT * FROM Battery";
    final u_2 _statement = u_2.q(_sql, 0);
    __db.b();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter.
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfLevel = b_2.b(_cursor, "level");
      final int _cursorIndexOfDate = b_2.b(_cursor, "date");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<Battery> _result = new ArrayList<Battery>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Battery _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new Battery(_tmpId,_tmpLevel,_tmpDate);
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
    // o is reached only when the delete does not throw. j runs either way, and only after it is
    // the statement handed back.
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
  public void insert(final Battery battery) {
    __db.b();
    __db.a();
    // o is reached only when the insert does not throw, and j always runs.
    __db.i();
    try {
      __insertionAdapterOfBattery.f(battery);
      __db.o();
    } finally {
      __db.j();
    }
  }
}
