/*
 * Turns an event signal into a stored report. onStartCommand reads the event type and value and
 * forwards them, with the two GPS preference strings, to FusedLocationService. It also hands that
 * service a new EventLocationReceiver. When the location result comes back, the receiver writes
 * one row with the current time and the returned coordinates. Nothing is stored until that result
 * arrives, and each start makes its own receiver, so overlapping events keep their own type and
 * value.
 */
package com.syronor.gridwatch;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

import com.syronor.gridwatch.DB.GridWatchDBHelper;
import com.syronor.gridwatch.Sensors.FusedLocationService;

import java.util.Map;

/**
 * Records an event signalled with the extras manual_state (the event type) and val: it asks
 * FusedLocationService for a fix and stores one report with it in the reports table.
 */
public class GridWatchService extends Service {

    private String onStartCommandTag = "gridWatchService:onStartCommand";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String event_type = intent.getStringExtra("manual_state");
        Log.d(onStartCommandTag, event_type + " " + intent.getStringExtra("val"));

        // Both GPS preferences are read as GoogleMapFragment.getLoc reads them.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // getAll returns every stored preference. A key that was never set gives null, which is
        // passed on as a null extra.
        Map<String, ?> keys = sp.getAll();
        Intent loc = new Intent(this, FusedLocationService.class);
        loc.putExtra("RECEIVER", new EventLocationReceiver(event_type, intent.getStringExtra("val")));
        loc.putExtra("GW_EVENT_TYPE", event_type);
        loc.putExtra("GPS_PREF_MANUAL", (String) keys.get("gps_list"));
        loc.putExtra("GPS_PREF_AUTO", (String) keys.get("gps_list_automatic"));
        startService(loc);
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the report once the fix comes back with code 1008. lat and lng are null when the fix
     * failed without coordinates.
     */
    class EventLocationReceiver extends ResultReceiver {
        private String type, val;

        EventLocationReceiver(String type, String val) {
            // With a null handler, onReceiveResult runs on whichever thread sends the result.
            super(null);
            this.type = type;
            this.val = val;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Other result codes store nothing. The location service also reports failures under
            // 1008, with RESULT set to FAILED, so failed fixes are still recorded.
            if (resultCode == 1008) {
                new GridWatchDBHelper(GridWatchService.this).insertReport(type, String.valueOf(System.currentTimeMillis()),
                        resultData.getString("FUSED_LAT"), resultData.getString("FUSED_LNG"), val);
            }
        }
    }
}
