/*
 * Persists a time, a results string and a count as a Realm object; only the count has a getter.
 */
package com.syronor.gridwatch.DB.model;

import io.realm.RealmObject;

public class WifiScan extends RealmObject {
    private long time;
    private String results;
    private int cnt;

    public WifiScan() { }
    public WifiScan(long time, String results, int cnt) {
        this.time = time;
        this.results = results;
        this.cnt = cnt;
    }

    public int getCnt() { return this.cnt; }
}
