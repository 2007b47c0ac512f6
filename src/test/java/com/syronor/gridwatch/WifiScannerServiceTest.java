/*
 * Drives WifiScannerService with faked battery state, Wi-Fi results and accelerometer events. It
 * reads the service's behaviour back from four places: the scans logged under
 * wifiScannerService:scan, the averages logged as "wifi avg", the Realm rows, and the
 * GridWatchService starts the service requests. While charging from AC or USB, the service scans
 * at once and then every second. On battery it samples the accelerometer each 10 s cycle and scans
 * only when the phone is still. A large enough change in the network count starts GridWatchService
 * with manual_state wifi_change and the size of the change as val.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.util.Log;

import com.syronor.gridwatch.DB.model.WifiAvg;
import com.syronor.gridwatch.DB.model.WifiScan;
import com.syronor.gridwatch.WiFiChange.WifiScannerService;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerServiceTest {
    private static final String SCAN_TAG = "wifiScannerService:scan";
    // Realm's store outlives a test while the clock starts over: each test scans on a day of its own
    private static int day;

    @Before
    public void setUp() {
        ShadowSystemClock.advanceBy(Duration.ofDays(++day));
        Phone.grantLocation();
    }

    static void networks(int count) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The levels run -50, -51 and so on, so a scan of this list logs pairs such as
            // net0|-50.
            results.add(ShadowScanResult.newInstance("net" + i, "00:00:00:00:00:0" + i, "", -50 - i, 2412));
        }
        shadowOf((WifiManager) Phone.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    private static String lastScan() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SCAN_TAG);
        // Returns the latest scan line, or null when nothing has been logged under the tag since
        // the last ShadowLog.clear.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static void startScanner() {
        Phone.start(WifiScannerService.class, new Intent(Phone.app(), WifiScannerService.class));
    }

    @Test
    public void storesScansAndSignalsAJumpInNetworks() {
        Phone.battery(BatteryManager.BATTERY_PLUGGED_AC);
        networks(5);
        long start = ShadowSystem.currentTimeMillis();
        startScanner();
        // The first scan happens during the start itself, with no idle, because the phone is
        // charging.
        assertEquals("net0|-50:net1|-51:net2|-52:net3|-53:net4|-54", lastScan());
        Realm realm = Realm.getDefaultInstance();
        // Rows are picked by time, from the test's start to now, so rows kept from earlier tests
        // are excluded.
        RealmResults<WifiScan> scans = realm.where(WifiScan.class).between("time", start, ShadowSystem.currentTimeMillis()).findAll();
        assertEquals(1, scans.size());
        assertEquals(5, scans.get(0).getCnt());
        assertEquals(1, realm.where(WifiAvg.class).between("time", start, ShadowSystem.currentTimeMillis()).findAll().size());
        // The first average covers the single scan of 5 networks.
        assertEquals("5.0", ShadowLog.getLogsForTag("wifi avg").get(0).msg);

        networks(1);
        Phone.idle(1000);
        assertEquals("net0|-50", lastScan());
        Intent signal = Phone.nextStarted(GridWatchService.class);
        assertEquals("wifi_change", signal.getStringExtra("manual_state"));
        // val is the size of the change: 5 - 1 = 4.
        assertEquals("4", signal.getStringExtra("val"));
        // the moving average covers the scans of the last 10 s
        assertEquals("3.0", ShadowLog.getLogsForTag("wifi avg").get(1).msg);
        // Above, (5 + 1) / 2 = 3.0. After 10 more seconds of one-network scans, the 5 has left the
        // window and the average is 1.0.
        Phone.idle(10000);
        List<ShadowLog.LogItem> averages = ShadowLog.getLogsForTag("wifi avg");
        assertEquals("1.0", averages.get(averages.size() - 1).msg);
    }

    @Test
    public void aNewStartKeepsOneScanLoopAndDestroyEndsItAndTheAccelerometer() {
        Phone.battery(BatteryManager.BATTERY_PLUGGED_AC);
        networks(2);
        ServiceController<WifiScannerService> twice = Robolectric.buildService(WifiScannerService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        // Drops the scans logged during the two starts, so only those of the next second are
        // counted.
        ShadowLog.clear();
        Phone.idle(1000);
        // A second loop would log two scans in this second. Seeing one shows that the second start
        // added no loop.
        assertEquals(1, ShadowLog.getLogsForTag(SCAN_TAG).size());
        twice.destroy();
        Phone.idle(10000);
        // Still one: after destroy, no scan is logged during ten seconds.
        assertEquals(1, ShadowLog.getLogsForTag(SCAN_TAG).size());

        // On battery, the service registers for the accelerometer instead of scanning at once.
        Phone.battery(0);
        ShadowSensorManager sensors = shadowOf((SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<WifiScannerService> onBattery = Robolectric.buildService(WifiScannerService.class).create().startCommand(0, 1);
        // hasListener is given the service itself, which is the registered SensorEventListener.
        assertTrue(sensors.hasListener(onBattery.get()));
        onBattery.destroy();
        assertFalse(sensors.hasListener(onBattery.get()));
    }

    @Test
    public void scansAtOnceOnlyWhenChargingFromAcOrUsb() {
        networks(2);
        int[] plugs = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_PLUGGED_WIRELESS};
        boolean[] scans = {true, true, false};
        for (int i = 0; i < plugs.length; i++) {
            // The log is cleared for each plug type, so each check sees only the scan of its own
            // start.
            ShadowLog.clear();
            Phone.battery(plugs[i]);
            startScanner();
            assertEquals(scans[i], lastScan() != null);
        }
    }

    @Test
    public void onBatteryScansOnlyWhenTheAccelerometerFindsThePhoneStill() {
        Phone.battery(0);
        networks(2);
        SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        startScanner();
        // each 10 s cycle samples the accelerometer, every 200 ms over its 5 s window: first still, then
        // moving, the sum of the axes changing by step
        for (float step : new float[] {0, 10}) {
            ShadowLog.clear();
            // 27 samples 200 ms apart, 5.4 s in all, cover the 5 s sampling window.
            for (int sample = 0; sample <= 26; sample++) {
                shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[] {sample % 2 * step, 0, 9.8f}).build());
                Phone.idle(200);
            }
            assertNull(lastScan());
            // 10000 - 5400 = 4600 ms completes the 10 s cycle. At that point a still phone gets
            // its scan and a moving one gets none.
            Phone.idle(10000 - 27 * 200);
            assertEquals(step == 0, lastScan() != null);
        }
    }

    @Test
    public void signalsOnlyADropToZeroBelowThreeNetworksElseAChangeOfThree() {
        Phone.battery(BatteryManager.BATTERY_PLUGGED_AC);
        List<String> signals = new ArrayList<>();
        // silent: the first scan, 2 -> 5, 5 -> 3, 2 -> 1 and 0 -> 0; signals: 3 -> 6, 6 -> 2 and 1 -> 0
        int[] counts = {2, 5, 3, 6, 2, 1, 0, 0};
        for (int i = 0; i < counts.length; i++) {
            networks(counts[i]);
            if (i == 0) {
                // Only the first count is scanned by the start itself. Later counts come from the
                // once-a-second scans.
                startScanner();
            } else {
                Phone.idle(1000);
            }
            // Drains every recorded start after each scan, so each signal lines up with the count
            // change that caused it.
            for (Intent started; (started = shadowOf(Phone.app()).getNextStartedService()) != null; ) {
                signals.add(started.getStringExtra("val"));
            }
        }
        // When the previous count is below three, only a fall to zero signals: 1 -> 0 gives "1",
        // while 2 -> 5 stays silent. From three up, a change of at least three signals: 3 -> 6
        // gives "3" and 6 -> 2 gives "4".
        assertEquals(Arrays.asList("3", "4", "1"), signals);
    }
}
