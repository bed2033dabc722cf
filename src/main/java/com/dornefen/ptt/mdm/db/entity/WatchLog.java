package com.dornefen.ptt.mdm.db.entity;

/** A row of the MDM table `WatchLog`; id 0 lets the database choose the id. */
public class WatchLog {
    public int id;
    public long date;

    public WatchLog(int id, long date) {
        this.id = id;
        this.date = date;
    }

    @Override
    public String toString() {
        return "WatchLog(id=" + id + ", date=" + date + ")";
    }
}
