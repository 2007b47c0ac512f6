/*
 * Supplies what a host phone would: granted manifest permissions, a charging battery, a last known
 * fused location and five scanned networks. It then launches HomeActivity and runs a simulated
 * minute in one-second steps. After each second it builds and starts every service the app asked
 * for, and at second 30 it empties the scan results. It asserts nothing; its output is the app's
 * log.
 */
package com.syronor.gridwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as a phone would, doing only the host's part: the README's
 * start command runs it (its name keeps it out of the normal test run). The phone sees five Wi-Fi
 * networks, which vanish after half a minute, as in a power cut.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Sends Log output to standard output, which is all that a run of this class shows.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        // installing a targetSdk 22 app grants the permissions its manifest asks for
        host.grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the sticky battery broadcast a phone always has; this one is charging
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        Location here = new Location(LocationManager.FUSED_PROVIDER);
        here.setLatitude(42.28);
        here.setLongitude(-83.74);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, here);
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        List<ScanResult> networks = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // The BSSIDs end in the index, and the levels fall from -50 to -54 dBm. 2412 MHz is
            // the channel 1 frequency.
            networks.add(ShadowScanResult.newInstance("net" + i, "00:00:00:00:00:0" + i, "", -50 - i, 2412));
        }
        wifi.setScanResults(networks);

        Robolectric.buildActivity(HomeActivity.class).setup();
        for (int second = 0; second < 60; second++) {
            if (second == 30) {
                wifi.setScanResults(new ArrayList<ScanResult>());
            }
            // Each step runs all main-looper work due within that second, so posted timers fire in
            // order.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            // Robolectric only records startService: create each service the app asked for
            for (Intent started; (started = host.getNextStartedService()) != null; ) {
                System.out.println("StartApp: starting " + started.getComponent().getClassName());
                // Each request gets a new service instance, which is created and then started with
                // start id 1.
                Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                        .create().startCommand(0, 1);
            }
        }
    }
}
