/*
 * End-to-end test of one Wi-Fi event. The Wi-Fi scanner notices networks vanish and starts
 * GridWatchService, which asks FusedLocationService for a fix. The service's receiver then writes
 * that result to the reports table. Each hop is run by hand: the test takes the next started
 * intent and starts that service with it.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.syronor.gridwatch.DB.GridWatchDBHelper;
import com.syronor.gridwatch.Sensors.FusedLocationService;
import com.syronor.gridwatch.WiFiChange.WifiScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridWatchServiceTest {
    @Test
    public void recordsAWifiChangeWithALocationFix() {
        Phone.grantLocation();
        Phone.battery(BatteryManager.BATTERY_PLUGGED_AC);
        // The automatic pref is set so the test can check that it is forwarded as GPS_PREF_AUTO.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putString("gps_list_automatic", "0").commit();
        Location here = new Location(LocationManager.FUSED_PROVIDER);
        here.setLatitude(42.28);
        here.setLongitude(-83.74);
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, here);

        // five networks vanish: the scanner's own signal starts the service
        WifiScannerServiceTest.networks(5);
        Phone.start(WifiScannerService.class, new Intent(Phone.app(), WifiScannerService.class));
        // Five networks, then none: after one second's scan the scanner reports the change with
        // val 5.
        WifiScannerServiceTest.networks(0);
        Phone.idle(1000);
        Phone.start(GridWatchService.class, Phone.nextStarted(GridWatchService.class));

        Intent fix = Phone.nextStarted(FusedLocationService.class);
        assertEquals("wifi_change", fix.getStringExtra("GW_EVENT_TYPE"));
        assertEquals("0", fix.getStringExtra("GPS_PREF_AUTO"));
        Phone.start(FusedLocationService.class, fix);
        // Runs the receiver's callback, so the report row exists before it is queried.
        Phone.settle();

        Cursor row = new GridWatchDBHelper(Phone.app()).getLastRow(GridWatchDBHelper.REPORTS_TABLE_NAME);
        row.moveToFirst();
        assertEquals(1, row.getCount());
        assertEquals("wifi_change", row.getString(row.getColumnIndex("type")));
        assertEquals("42.28", row.getString(row.getColumnIndex("lat")));
        assertEquals("-83.74", row.getString(row.getColumnIndex("lng")));
        // post holds the val from the scanner, here the 5 networks that vanished.
        assertEquals("5", row.getString(row.getColumnIndex("post")));
        row.close();
    }
}
