/*
 * Abstract Room database that declares one DAO accessor for each record kind: battery,
 * connectivity, GPS, location, power and watch log. MDMDataBase_Impl supplies the tables and
 * builds each DAO.
 */
package com.dornefen.ptt.mdm.db;

import androidx.room.RoomDatabase;

import app.dao.BatteryDao;
import app.dao.ConnectivityDao;
import app.dao.GpsDao;
import app.dao.LocationDao;
import app.dao.PowerDao;
import app.dao.WatchLogDao;

public abstract class MDMDataBase extends RoomDatabase{

    public abstract BatteryDao getBatteryDao();
    public abstract ConnectivityDao getConnectivityDao();
    public abstract GpsDao getGpsDao();
    public abstract LocationDao getLocationDao();
    public abstract PowerDao getPowerDao();
    public abstract WatchLogDao getWatchLogDao();

}
