package app.dao;

import android.database.Cursor;

import app.callbacks.g_2;
import app.callbacks.s_2;
import app.callbacks.u_2;
import f1.b_2;
import f1.c_2;
import g1.e_2;

import app.entity.EventDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WatchLogDaoImpl implements WatchLogDao {
  public final s_2 __db;

  public final g_2<EventDao> __insertionAdapterOfEventDao;

  public WatchLogDaoImpl(final s_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventDao = new g_2<EventDao>(__db) {
      @Override
      public String c() {
        // There is no nullif here, so an id of 0 is stored as 0. A repeated id replaces the
        // earlier row.
        return "INSERT OR REPLACE INTO `WatchLog` (`id`,`date`) VALUES (?,?)";
      }

      @Override
      public void e(final e_2 statement, final EventDao entity) {
        statement.V(1, entity.id);
        statement.V(2, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
  }

  @Override
  public void insert(final EventDao event) {
    __db.b();
    __db.a();
    __db.i();
    try {
      __insertionAdapterOfEventDao.f(event);
      __db.o();
    } finally {
      __db.j();
    }
  }

  @Override
  public List<EventDao> getAll() {
    final String _sql = "SELECT * FROM WatchLog";
    final u_2 _statement = u_2.q(_sql, 0);
    __db.b();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter.
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfDate = b_2.b(_cursor, "date");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<EventDao> _result = new ArrayList<EventDao>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventDao _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new EventDao(_tmpId,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.r();
    }
  }

  @Override
  public EventDao getById(final int logId) {
    final String _sql = "SELECT * FROM WatchLog WHERE id = ?";
    // The query has one placeholder, which is bound at index 1 below.
    final u_2 _statement = u_2.q(_sql, 1);
    int _argIndex = 1;
    _statement.V(_argIndex, logId);
    __db.b();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfDate = b_2.b(_cursor, "date");
      final EventDao _result;
      // Only the first matching row is used. With no match, the result is null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result = new EventDao(_tmpId,_tmpDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.r();
    }
  }
}
