package com.syronor.gridwatch.DB.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DrawablePoint extends RealmObject implements Parcelable {

    @Index
    private String mId;
    private double mLat, mLng;
    private long mTime;
    private String mType;
    private String mIsPlugged; // tells us if the phone was plugged in to power at the time
    private String mWifiState, mWifiConnected; // bits of data associated with wifi
    private String mAccelPass; // "true" if the accelerometer check passed
    private boolean isFuzzed;


    /**
     * Realm needs a public no-argument constructor. Points built here start unfuzzed, so getID
     * returns null until fuzz is called.
     */
    public DrawablePoint() { isFuzzed = false;}
    public DrawablePoint(double lat, double lng, String id, String type, long time, String is_plugged, String wifi_state, String wifi_connected, String accel_pass) {
        super();
        this.isFuzzed = false;
        this.mLat = lat;
        this.mLng = lng;
        this.mType = type;
        this.mTime = time;
        this.mId = id;

        this.mIsPlugged = is_plugged;
        this.mWifiState = wifi_state;
        this.mWifiConnected = wifi_connected;
        this.mAccelPass = accel_pass;

        this.isFuzzed = false;
        // Every point built with this constructor is marked fuzzed at once, so getID returns its
        // id straight away.
        this.fuzz();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or every later value
     * shifts into the wrong field.
     */
    protected DrawablePoint(Parcel in) {
        isFuzzed = false;
        this.mLat = in.readDouble();
        this.mLng = in.readDouble();
        this.mType = in.readString();
        this.mTime = in.readLong();
        this.mId = in.readString();

        this.mIsPlugged = in.readString();
        this.mWifiState = in.readString();
        this.mWifiConnected = in.readString();
        this.mAccelPass = in.readString();

        this.isFuzzed = in.readByte() != 0; // boolean stored as a single byte by writeToParcel
    }

    /**
     * Only the exact lowercase string "true" counts as plugged in.
     */
    public boolean isPlugged() { return mIsPlugged.equals("true"); }
    public void setLat(double lat) { this.mLat = lat; }
    public void setLng(double lng) { this.mLng = lng; }
    public String getWifiState() { return this.mWifiState; }
    /**
     * Only the exact string "connected" counts. Any other wifi value reads as not connected.
     */
    public boolean isWifiConnected() { return this.mWifiConnected.equals("connected"); }
    public boolean isAccelPass() { return this.mAccelPass.equals("true"); }

    public static final Creator<DrawablePoint> CREATOR = new Creator<DrawablePoint>() {
        @Override
        public DrawablePoint createFromParcel(Parcel in) {
            return new DrawablePoint(in);
        }

        @Override
        public DrawablePoint[] newArray(int size) {
            return new DrawablePoint[size];
        }
    };

    /**
     * Get position lat-lng object for the map.
     */
    public LatLng getPos() {
        return new LatLng(this.mLat, this.mLng);
    }

    /**
     * Returns the id of the point, but only once the point is fuzzed.
     * @return the id, or null if the point is not fuzzed
     */
    public String getID(){
        if (this.isFuzzed) {
            return this.mId;
        }else{
            return null;
        }

    }

    /**
     * Get type of the point.
     * @return string of the type.
     */
    public String getType(){
        return mType;
    }

    /**
     * set type of the point to the corresponding string
     */
    public void setType(String type){
        this.mType = type;
    }

    /**
     * set the id of the point.
     */
    public void setID(String userID){
        this.mId = userID;
    }

    /**
     * Get timestamp associated with point.
     */
    public long getTime(){
        return mTime;
    }

    /**
     * set timestamp of point.
     */
    public void setTime(long time){
        this.mTime = time;
    }

    /**
     * If a point is not fuzzed, it is raw from the phone.
     */
    public void fuzz(){
        // This only sets the flag. Coordinates and id are left unchanged.
        this.isFuzzed = true;
    }


    /**
     * Replaces the id with its SHA-256 digest.
     */
    public void fuzz_id(){
        // The same id always gives the same 32-byte digest, written as 64 hex digits. Calling this
        // twice hashes the already hashed id.
        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        sha256.update(this.mId.getBytes());
        this.mId = String.format("%064x", new BigInteger(1, sha256.digest()));
    }

    private static Double toRad(Double degree){
        return degree * Math.PI / 180.0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the wire format shared with the Parcel constructor. Change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.mLat);
        dest.writeDouble(this.mLng);
        dest.writeString(this.mType);
        dest.writeLong(this.mTime);
        dest.writeString(this.mId);

        dest.writeString(this.mIsPlugged);
        dest.writeString(this.mWifiState);
        dest.writeString(this.mWifiConnected);
        dest.writeString(this.mAccelPass);

        // the boolean is stored as a byte
        dest.writeByte((byte) (isFuzzed ? 1: 0));
    }
}
