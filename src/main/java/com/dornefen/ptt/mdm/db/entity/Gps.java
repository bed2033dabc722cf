package com.dornefen.ptt.mdm.db.entity;

/** A row of the MDM table `Gps`; id 0 lets the database choose the id. */
public class Gps {
    public int id;
    public int status;
    public long date;

    public Gps(int id, int status, long date) {
        this.id = id;
        this.status = status;
        this.date = date;
    }

    @Override
    public String toString() {
        return "Gps(id=" + id + ", status=" + status + ", date=" + date + ")";
    }
}
