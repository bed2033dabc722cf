package com.dornefen.ptt.mdm.db.entity;

/** A row of the MDM table `Connectivity`; id 0 lets the database choose the id. */
public class Connectivity {
    public int id;
    public String type;
    public boolean status;
    public long date;

    public Connectivity(int id, String type, boolean status, long date) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.date = date;
    }

    @Override
    public String toString() {
        return "Connectivity(id=" + id + ", type=" + type + ", status=" + status + ", date=" + date + ")";
    }
}
