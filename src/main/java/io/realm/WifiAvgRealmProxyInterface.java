/*
 * Declares accessors for the time and avg fields of a Wi-Fi average.
 */
package io.realm;

public interface WifiAvgRealmProxyInterface {
    public long realmGet$time();
    public float realmGet$avg();
    public void realmSet$time(long value);
    public void realmSet$avg(float value);
}
