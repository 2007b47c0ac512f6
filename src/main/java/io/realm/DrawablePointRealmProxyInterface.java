/*
 * Declares a read and a write accessor, prefixed realmGet$ and realmSet$, for each of the ten
 * fields of a drawable point record. The fields are an id, a time, a type, latitude and longitude,
 * strings for plug, Wi-Fi state, Wi-Fi connection and accelerometer result, and an isFuzzed flag.
 */
package io.realm;

public interface DrawablePointRealmProxyInterface {
    public String realmGet$mId();
    public long realmGet$mTime();
    public String realmGet$mType();
    public double realmGet$mLat();
    public double realmGet$mLng();
    public String realmGet$mIsPlugged();
    public String realmGet$mWifiState();
    public String realmGet$mWifiConnected();
    public String realmGet$mAccelPass();
    public boolean realmGet$isFuzzed();
    public void realmSet$mId(String value);
    public void realmSet$mTime(long value);
    public void realmSet$mType(String value);
    public void realmSet$mLat(double value);
    public void realmSet$mLng(double value);
    public void realmSet$mIsPlugged(String value);
    public void realmSet$mWifiState(String value);
    public void realmSet$mWifiConnected(String value);
    public void realmSet$mAccelPass(String value);
    public void realmSet$isFuzzed(boolean value);
}
