/*
 * Concrete Room database over six tables: Power, Location, Connectivity, WatchLog, Battery and
 * Gps. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and validates that
 * schema at version 2, and installs it as the callback of the SQLite helper made by the configured
 * factory. On open, the delegate stores the database and starts the invalidation tracker, which
 * watches the same six tables. Each DAO is built lazily, once per database object, under
 * double-checked locking on a volatile field. clearAllTables empties all six tables in one
 * transaction and then compacts the file.
 */
package com.dornefen.ptt.mdm.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.BatteryDao;
import app.dao.BatteryDaoImpl;
import app.dao.ConnectivityDao;
import app.dao.ConnectivityDaoImpl;
import app.dao.GpsDao;
import app.dao.GpsDaoImpl;
import app.dao.LocationDao;
import app.dao.LocationDaoImpl;
import app.dao.PowerDao;
import app.dao.PowerDaoImpl;
import app.dao.WatchLogDao;
import app.dao.WatchLogDaoImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MDMDataBase_Impl extends MDMDataBase{

    /**
     * Each DAO field starts null and is written once, inside its getter's synchronized block.
     * volatile makes that write visible to the unlocked first check on other threads.
     */
    public volatile PowerDao powerDao;
    public volatile LocationDao locationDao;
    public volatile ConnectivityDao connectivityDao;
    public volatile GpsDao gpsDao;
    public volatile WatchLogDao watchLogDao;
    public volatile BatteryDao batteryDao;

    @Override
    public InvalidationTracker createInvalidationTracker(){
        // No shadow tables or views exist, so both maps are empty. Writes to any of the six named
        // tables mark that table invalidated, so observers of it are notified.
        HashMap<String, String> shadowTableMap=new HashMap<>(0);
        HashMap<String, Set<String>> viewTables=new HashMap<>(0);
        return new InvalidationTracker(this, shadowTableMap, viewTables, "Power", "Location", "Connectivity", "WatchLog", "Battery", "Gps");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration c) {
        // The 2 is the schema version. The first hash after the delegate must equal the one
        // createAllTables stores in room_master_table; on open, Room compares it with the stored
        // value to detect a schema change that no migration accounts for. The second hash is the
        // older-format hash, checked as a fallback.
        RoomOpenHelper _openHelper=new RoomOpenHelper(c, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes each statement a no-op for a table that is already present.
                // Every id except WatchLog's is AUTOINCREMENT, so SQLite assigns ever-increasing
                // ids and does not reuse them after deletes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Power` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `date` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Connectivity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `status` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                // WatchLog's id is a plain primary key, so callers supply it, and a second row
                // with the same id conflicts with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WatchLog` (`id` INTEGER NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Battery` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `level` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Gps` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` INTEGER NOT NULL, `date` INTEGER NOT NULL)");
                // The metadata table keeps one row with id 42. INSERT OR REPLACE overwrites that
                // row rather than adding another, and its hash matches the first hash given to
                // RoomOpenHelper below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed21e29b58a40b9f56a215c676a05ed5')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db){
                // Drops the six data tables but leaves room_master_table, whose single row
                // createAllTables overwrites.
                _db.execSQL("DROP TABLE IF EXISTS `Power`");
                _db.execSQL("DROP TABLE IF EXISTS `Location`");
                _db.execSQL("DROP TABLE IF EXISTS `Connectivity`");
                _db.execSQL("DROP TABLE IF EXISTS `WatchLog`");
                _db.execSQL("DROP TABLE IF EXISTS `Battery`");
                _db.execSQL("DROP TABLE IF EXISTS `Gps`");
                List<RoomDatabase.Callback> _callbacks=MDMDataBase_Impl.this.mCallbacks;
                if (_callbacks!=null) {
                    int _i=0;

                    for(int _size=_callbacks.size(); _i<_size; ++_i)
                        MDMDataBase_Impl.this.mCallbacks.get(_i).getClass();
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db){
                List<RoomDatabase.Callback> _callbacks = MDMDataBase_Impl.this.mCallbacks;
                if (_callbacks != null) {
                    int _i = 0;

                    for(int _size = _callbacks.size(); _i < _size; ++_i)
                        MDMDataBase_Impl.this.mCallbacks.get(_i).getClass();
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db){
                // The open database is stored in mDatabase first, then the invalidation tracker is
                // initialised, then each callback's onOpen receives it in registration order.
                MDMDataBase_Impl.this.mDatabase = _db;
                MDMDataBase_Impl.this.internalInitInvalidationTracker(_db);
                List<RoomDatabase.Callback> _callbacks=MDMDataBase_Impl.this.mCallbacks;
                if(_callbacks != null) {
                    int _i=0;

                    for(int _size=_callbacks.size(); _i<_size; ++_i)
                        MDMDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db){
                // Before migrations run, DBUtil drops any of Room's full-text-search content sync
                // triggers found in the file.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db){
                // Tables are checked in creation order, and each expected TableInfo is compared
                // with TableInfo.read of the live table. The first mismatch returns a failed
                // result whose message names the table, its entity class and both layouts. A valid
                // result comes only after all six tables match.
                HashMap _columnsPower = new HashMap(3);
                // Column arguments are the name, the type affinity, the not-null flag, the
                // position in the primary key (1 for id, 0 otherwise), the default value (none)
                // and the origin (1, from the entity definition).
                _columnsPower.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                _columnsPower.put("type", new TableInfo.Column("type", "INTEGER", true, 0, (String)null, 1));
                _columnsPower.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String)null, 1));
                // Empty foreign-key and index sets require the live table to have none, since
                // TableInfo.equals compares them too.
                HashSet _foreignKeysPower = new HashSet(0);
                HashSet _indicesPower = new HashSet(0);
                TableInfo _infoPower = new TableInfo("Power", _columnsPower, _foreignKeysPower, _indicesPower);
                TableInfo _existingPower = TableInfo.read(_db, "Power");
                if (!_infoPower.equals(_existingPower)) {
                    return new RoomOpenHelper.ValidationResult(false, "Power(com.dornefen.ptt.mdm.db.entity.Power).\n Expected:\n" + _infoPower + "\n Found:\n" + _existingPower);
                } else {
                    HashMap _columnsLocation = new HashMap(5);
                    _columnsLocation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                    _columnsLocation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, (String)null, 1));
                    _columnsLocation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, (String)null, 1));
                    _columnsLocation.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, (String)null, 1));
                    _columnsLocation.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String)null, 1));
                    HashSet _foreignKeysLocation = new HashSet(0);
                    HashSet _indicesLocation = new HashSet(0);
                    TableInfo _infoLocation = new TableInfo("Location", _columnsLocation, _foreignKeysLocation, _indicesLocation);
                    TableInfo _existingLocation = TableInfo.read(_db, "Location");
                    if (!_infoLocation.equals(_existingLocation)) {
                        return new RoomOpenHelper.ValidationResult(false, "Location(com.dornefen.ptt.mdm.db.entity.Location).\n Expected:\n" + _infoLocation + "\n Found:\n" + _existingLocation);
                    } else {
                        HashMap _columnsConnectivity = new HashMap(4);
                        _columnsConnectivity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                        _columnsConnectivity.put("type", new TableInfo.Column("type", "TEXT", true, 0, (String)null, 1));
                        _columnsConnectivity.put("status", new TableInfo.Column("status", "INTEGER", true, 0, (String)null, 1));
                        _columnsConnectivity.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String)null, 1));
                        HashSet _foreignKeysConnectivity = new HashSet(0);
                        HashSet _indicesConnectivity = new HashSet(0);
                        TableInfo _infoConnectivity = new TableInfo("Connectivity", _columnsConnectivity, _foreignKeysConnectivity, _indicesConnectivity);
                        TableInfo _existingConnectivity = TableInfo.read(_db, "Connectivity");
                        if (!_infoConnectivity.equals(_existingConnectivity)) {
                            return new RoomOpenHelper.ValidationResult(false, "Connectivity(com.dornefen.ptt.mdm.db.entity.Connectivity).\n Expected:\n" + _infoConnectivity + "\n Found:\n" + _existingConnectivity);
                        } else {
                            HashMap _columnsWatchLog = new HashMap(2);
                            // TableInfo records the primary-key position but not AUTOINCREMENT, so
                            // WatchLog's id is described exactly like the other tables' ids.
                            _columnsWatchLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                            _columnsWatchLog.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String)null, 1));
                            HashSet _foreignKeysWatchLog = new HashSet(0);
                            HashSet _indicesWatchLog = new HashSet(0);
                            TableInfo _infoWatchLog = new TableInfo("WatchLog", _columnsWatchLog, _foreignKeysWatchLog, _indicesWatchLog);
                            TableInfo _existingWatchLog = TableInfo.read(_db, "WatchLog");
                            if (!_infoWatchLog.equals(_existingWatchLog)) {
                                return new RoomOpenHelper.ValidationResult(false, "WatchLog(com.dornefen.ptt.mdm.db.entity.WatchLog).\n Expected:\n" + _infoWatchLog + "\n Found:\n" + _existingWatchLog);
                            } else {
                                HashMap _columnsBattery = new HashMap(3);
                                _columnsBattery.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                                _columnsBattery.put("level", new TableInfo.Column("level", "INTEGER", true, 0, (String)null, 1));
                                _columnsBattery.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String)null, 1));
                                HashSet _foreignKeysBattery = new HashSet(0);
                                HashSet _indicesBattery = new HashSet(0);
                                TableInfo _infoBattery = new TableInfo("Battery", _columnsBattery, _foreignKeysBattery, _indicesBattery);
                                TableInfo _existingBattery = TableInfo.read(_db, "Battery");
                                if (!_infoBattery.equals(_existingBattery)) {
                                    return new RoomOpenHelper.ValidationResult(false, "Battery(com.dornefen.ptt.mdm.db.entity.Battery).\n Expected:\n" + _infoBattery + "\n Found:\n" + _existingBattery);
                                } else {
                                    HashMap _columnsGps = new HashMap(3);
                                    _columnsGps.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
                                    _columnsGps.put("status", new TableInfo.Column("status", "INTEGER", true, 0, (String)null, 1));
                                    _columnsGps.put("date", new TableInfo.Column("date", "INTEGER", true, 0, (String)null, 1));
                                    HashSet _foreignKeysGps = new HashSet(0);
                                    HashSet _indicesGps = new HashSet(0);
                                    TableInfo _infoGps = new TableInfo("Gps", _columnsGps, _foreignKeysGps, _indicesGps);
                                    TableInfo _existingGps = TableInfo.read(_db, "Gps");
                                    // Gps is checked last. If it matches, every table has passed
                                    // and a valid result with no message is returned.
                                    return !_infoGps.equals(_existingGps) ? new RoomOpenHelper.ValidationResult(false, "Gps(com.dornefen.ptt.mdm.db.entity.Gps).\n Expected:\n" + _infoGps + "\n Found:\n" + _existingGps) : new RoomOpenHelper.ValidationResult(true, (String)null);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {}
        }, "ed21e29b58a40b9f56a215c676a05ed5", "011c474818249125444bd536da216cdc");
        // A null name is passed through and makes the SQLite helper open an in-memory database. A
        // null context is rejected here, before the factory is called.
        Context context = c.context;
        String name = c.name;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openHelper).build();
        // The factory chooses the concrete helper. With RoomOpenHelper as its callback, the
        // create, upgrade and open events reach the delegate above.
        return c.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are declared, so the supplied specs are ignored and the list is
        // empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(){
        // Also empty: no auto-migration requires a spec class.
        return new HashSet();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters(){
        // Each DAO maps to an empty list, so Room expects no type converters to be supplied for
        // any of them.
        HashMap _typeConvertersMap=new HashMap();
        _typeConvertersMap.put(PowerDao.class, Collections.emptyList());
        _typeConvertersMap.put(LocationDao.class, Collections.emptyList());
        _typeConvertersMap.put(ConnectivityDao.class, Collections.emptyList());
        _typeConvertersMap.put(GpsDao.class, Collections.emptyList());
        _typeConvertersMap.put(WatchLogDao.class, Collections.emptyList());
        _typeConvertersMap.put(BatteryDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, unless main-thread queries were allowed in the
        // builder.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All six DELETEs run in one transaction. setTransactionSuccessful is reached only if
            // every statement succeeds; otherwise endTransaction rolls all of them back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Power`");
            _db.execSQL("DELETE FROM `Location`");
            _db.execSQL("DELETE FROM `Connectivity`");
            _db.execSQL("DELETE FROM `WatchLog`");
            _db.execSQL("DELETE FROM `Battery`");
            _db.execSQL("DELETE FROM `Gps`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block always ends the transaction, even after a failure, so the
            // connection is not left inside it.
            super.endTransaction();
            // A full WAL checkpoint moves the deletions into the main file. The cursor is closed
            // at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it runs only when no caller's outer
            // transaction is still open. It then rebuilds the file to reclaim the freed space.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BatteryDao getBatteryDao(){
        // Double-checked locking: an existing DAO is returned without locking, and the recheck
        // under the database's monitor stops two racing threads from each building one. Every
        // caller therefore sees the same BatteryDaoImpl.
        if(this.batteryDao != null)
            return this.batteryDao;
        else {
            synchronized(this){
                if (this.batteryDao == null)
                    this.batteryDao = new BatteryDaoImpl(this);
                return this.batteryDao;
            }
        }
    }

    @Override
    public ConnectivityDao getConnectivityDao(){
        // Same lazy, once-only pattern as getBatteryDao, producing a single ConnectivityDaoImpl.
        if (this.connectivityDao != null)
            return this.connectivityDao;
        else {
            synchronized(this){
                if(this.connectivityDao == null)
                    this.connectivityDao = new ConnectivityDaoImpl(this);
                return this.connectivityDao;
            }
        }
    }

    @Override
    public GpsDao getGpsDao(){
        // Same pattern. The lock is this database object, shared by all six getters, so creating
        // one DAO briefly blocks the creation of the others.
        if(this.gpsDao != null)
            return this.gpsDao;
        else {
            synchronized(this){
                if (this.gpsDao == null)
                    this.gpsDao = new GpsDaoImpl(this);
                return this.gpsDao;
            }
        }
    }

    @Override
    public LocationDao getLocationDao(){
        // Same pattern, for the single LocationDaoImpl.
        if(this.locationDao != null)
            return this.locationDao;
        else{
            synchronized(this){
                if(this.locationDao == null)
                    this.locationDao = new LocationDaoImpl(this);
                return this.locationDao;
            }
        }
    }

   @Override
   public PowerDao getPowerDao(){
       // Same pattern, for the single PowerDaoImpl.
       if(this.powerDao != null)
           return this.powerDao;
       else{
           synchronized(this){
               if(this.powerDao == null)
                   this.powerDao = new PowerDaoImpl(this);
               return this.powerDao;
           }
       }
   }


    @Override
    public WatchLogDao getWatchLogDao(){
        // Same pattern, for the single WatchLogDaoImpl built with this database.
        if(this.watchLogDao != null)
            return this.watchLogDao;
        else{
            synchronized(this){
                if(this.watchLogDao == null)
                    this.watchLogDao = new WatchLogDaoImpl(this);
                return this.watchLogDao;
            }
        }
    }
}
