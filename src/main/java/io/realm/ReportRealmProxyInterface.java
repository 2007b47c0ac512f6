/*
 * Declares paired realmGet$ and realmSet$ accessors for the eight fields of a report record: id,
 * type, coordinates, timestamp, the local and sent flags, and a data string.
 */
package io.realm;

public interface ReportRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$type();
    public double realmGet$lat();
    public double realmGet$lng();
    public long realmGet$timestamp();
    public boolean realmGet$local();
    public boolean realmGet$sent();
    public String realmGet$data();
    public void realmSet$id(String value);
    public void realmSet$type(String value);
    public void realmSet$lat(double value);
    public void realmSet$lng(double value);
    public void realmSet$timestamp(long value);
    public void realmSet$local(boolean value);
    public void realmSet$sent(boolean value);
    public void realmSet$data(String value);
}
