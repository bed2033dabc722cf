package com.dornefen.ptt.mdm.db.entity;

/** A row of the MDM table `Power`; id 0 lets the database choose the id. */
public class Power {
    public int id;
    public boolean type;
    public long date;

    public Power(int id, boolean type, long date) {
        this.id = id;
        this.type = type;
        this.date = date;
    }

    @Override
    public String toString() {
        return "Power(id=" + id + ", type=" + type + ", date=" + date + ")";
    }
}
