package com.dornefen.ptt.mdm.db.entity;

/** A row of the MDM table `Battery`; id 0 lets the database choose the id. */
public class Battery {
    public int id;
    public int level;
    public long date;

    public Battery(int id, int level, long date) {
        this.id = id;
        this.level = level;
        this.date = date;
    }

    @Override
    public String toString() {
        return "Battery(id=" + id + ", level=" + level + ", date=" + date + ")";
    }
}
