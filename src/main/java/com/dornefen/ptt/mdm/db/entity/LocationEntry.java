package com.dornefen.ptt.mdm.db.entity;

/** A row of the MDM table `Location`; id 0 lets the database choose the id. */
public class LocationEntry {
    public int id;
    public double latitude;
    public double longitude;
    public float accuracy;
    public long date;

    public LocationEntry(int id, double latitude, double longitude, float accuracy, long date) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.date = date;
    }

    @Override
    public String toString() {
        return "LocationEntry(id=" + id + ", latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", date=" + date + ")";
    }
}
