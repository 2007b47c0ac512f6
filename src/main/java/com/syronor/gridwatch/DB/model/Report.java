/*
 * Stores one report as a Realm object: an indexed id read and written through the session-id
 * accessors, a timestamp, a type, a data string, coordinates and two flags for local and sent.
 * Accessors read and write the fields directly, and toString joins every field into one
 * comma-separated line. Realm uses the public no-argument constructor.
 */
package com.syronor.gridwatch.DB.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import java.util.ArrayList;

public class Report extends RealmObject {
    public Report(String id, long timestamp, String type, String data, double lat,
                  double lng, boolean local, boolean sent) {
        this.id = id;
        this.timestamp = timestamp;
        this.data = data;
        this.lat = lat;
        this.lng = lng;
        this.local = local;
        this.type = type;
        this.sent = sent;
    }

    public Report() {
    }

    /**
     * Indexed so that Realm queries filtering on id run faster.
     */
    @Index
    private String id;
    private long timestamp;
    private String data;
    private double lat;
    private double lng;
    private boolean local;
    private String type;
    private boolean sent;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSent(boolean state) { this.sent = state; }

    public boolean isSent() { return this.sent; }

    public String getType() {
        return type;
    }

    public void setType(String type) { this.type = type; }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLat() { return lat; }
    public void setLat(double mLat) {
        this.lat = mLat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double mLng) {
        this.lng = mLng;
    }

    public void setLatLng(double mLat, double mLng) {
        this.lat = mLat;
        this.lng = mLng;
    }

    /**
     * Builds a new two-element list on each call, with latitude at index 0 and longitude at index
     * 1.
     */
    public ArrayList<Double> getLatLng() {
        ArrayList<Double> latlng = new ArrayList<>();
        latlng.add(this.lat);
        latlng.add(this.lng);

        return latlng;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) { this.local = local; }

    public String getSessionId() {
        return id;
    }

    public void setSessionId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // For timestamp 1000, data "x", type "t", lat 1.5, lng 2.0, local true and sent false,
        // this gives 1000,x,t,(1.5,2.0),true,false.
        return String.valueOf(timestamp) + "," + data + "," + type + "," +
                "(" + String.valueOf(lat) + "," + String.valueOf(lng) + ")," +
                String.valueOf(local) + "," + String.valueOf(sent);
    }
}
