/*
 * Persists a float average paired with a long time value as a Realm object.
 */
package com.syronor.gridwatch.DB.model;

import io.realm.RealmObject;

public class WifiAvg extends RealmObject {

    private long time;
    private float avg;
    public WifiAvg() {}
    public WifiAvg(long time, float avg) {
        this.time = time;
        this.avg = avg;
    }
}
