package app.dao;

import android.database.Cursor;

import app.callbacks.g_2;
import app.callbacks.s_2;
import app.callbacks.u_2;
import app.callbacks.x;
import f1.b_2;
import f1.c_2;
import g1.e_2;

import app.entity.LocationEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationDaoImpl implements LocationDao {
  public final s_2 __db;

  public final g_2<LocationEntry> __insertionAdapterOfLocationEntry;

  public final x __preparedStmtOfDeleteById;

  public LocationDaoImpl(final s_2 __db) {
    this.__db = __db;
    // The entity is LocationEntry, but the table it writes to is named Location.
    this.__insertionAdapterOfLocationEntry = new g_2<LocationEntry>(__db) {
      @Override
      public String c() {
        // An id of 0 is bound as NULL by nullif, so it never overwrites a stored row with id 0.
        // Any other id replaces the row that has that id.
        return "INSERT OR REPLACE INTO `Location` (`id`,`latitude`,`longitude`,`accuracy`,`date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void e(final e_2 statement, final LocationEntry entity) {
        statement.V(1, entity.id);
        statement.B(2, entity.latitude);
        statement.B(3, entity.longitude);
        statement.B(4, entity.accuracy);
        statement.V(5, entity.date);
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    this.__preparedStmtOfDeleteById = new x(__db) {
      @Override
      public String c() {
        final String _query = "DELETE FROM Location WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<LocationEntry> getAll() {
    final String _sql = "SELECT * FROM Location";
    final u_2 _statement = u_2.q(_sql, 0);
    __db.b();
    final Cursor _cursor = c_2.b(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the column order of SELECT * does not matter.
      final int _cursorIndexOfId = b_2.b(_cursor, "id");
      final int _cursorIndexOfLatitude = b_2.b(_cursor, "latitude");
      final int _cursorIndexOfLongitude = b_2.b(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = b_2.b(_cursor, "accuracy");
      final int _cursorIndexOfDate = b_2.b(_cursor, "date");
      // The list is presized to the row count. An empty table gives an empty list, never null.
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
        // accuracy is read back with getFloat, so any precision beyond a float is lost.
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new LocationEntry(_tmpId,_tmpLatitude,_tmpLongitude,_tmpAccuracy,_tmpDate);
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
  public void insert(final LocationEntry location) {
    __db.b();
    __db.a();
    // o is reached only when the insert does not throw, and j always runs.
    __db.i();
    try {
      __insertionAdapterOfLocationEntry.f(location);
      __db.o();
    } finally {
      __db.j();
    }
  }
}
