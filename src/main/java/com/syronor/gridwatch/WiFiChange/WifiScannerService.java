/*
 * Runs as a sticky background service that reads the Wi-Fi networks the device last saw on a
 * repeating schedule. It stores each reading and a rolling average in Realm, and tells
 * GridWatchService when the number of visible networks jumps. A repeating handler task decides on
 * each round whether to read. On AC or USB power it reads at once and waits the short delay.
 * Otherwise it waits the long delay and first samples the accelerometer for about five seconds,
 * reading only when the phone is judged still. The flags isAccelStarted, isAccelDone and isMoving
 * are shared by the sensor callback, the polling task and the decision method, which clears them
 * after each use.
 */
package com.syronor.gridwatch.WiFiChange;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syronor.gridwatch.DB.model.WifiAvg;
import com.syronor.gridwatch.DB.model.WifiScan;
import com.syronor.gridwatch.GridWatchService;
import com.syronor.gridwatch.R;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class WifiScannerService extends Service implements SensorEventListener {
    private static WifiManager mWifi;
    private String onSensorChangedTag =  "wifiScannerService:onSensorChanged";
    private String onWifiScanTag =  "wifiScannerService:scan";

    /**
     * Width in milliseconds of the trailing window that calculate_moving_avg averages, so only
     * readings from the last 10 seconds count.
     */
    private int WINDOW_LENGTH = 10000;
    /**
     * Smallest rise or fall in the network count that gets reported, applied only once the
     * previous count was at least 3.
     */
    private int WIFI_SSID_CHANGE_THRESH = 3;
    Realm r;

    public WifiScannerService() {
    }

    /**
     * Both delays are read from remote config in start and are set by checkShouldScan as the gap
     * in milliseconds before the next round.
     */
    private long LONG_DELAY;
    private long SHORT_DELAY;
    boolean RUNNING;
    private long delay;

    private void init_fb_values(){
        LONG_DELAY = mFirebaseRemoteConfig.getLong("sensors_experimental_wifi_ssids_long_delay");
        SHORT_DELAY =  mFirebaseRemoteConfig.getLong("sensors_experimental_wifi_ssids_short_delay");
        RUNNING = mFirebaseRemoteConfig.getBoolean("sensors_experimental_wifi_ssids");
        Log.e("fb values", "long delay " + String.valueOf(LONG_DELAY) + " short delay " + String.valueOf(SHORT_DELAY));
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private void start(){
        // The XML defaults feed init_fb_values; while no fetched values are active, getLong and
        // getBoolean return these defaults.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.gw_flavor);
        mWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        init_fb_values();

        // A new start replaces the loops already running rather than adding second ones.
        scanner.removeCallbacks(scan);
        sensor_checker.removeCallbacks(sensor_check);
        scanner.post(scan);
    }
    boolean shouldScan = false;
    /**
     * Sets delay for the next round and then either reads now or starts motion sampling. Off
     * power, each decision takes two passes: the first pass posts sensor_check, and when sampling
     * ends sensor_check calls back in. That second pass takes the else branch and clears the
     * flags, so the next long-delay round samples again.
     */
    private boolean checkShouldScan(){
        if(RUNNING){
            boolean isCharging = checkCharging(getApplicationContext());
            if(!isCharging){
                delay = LONG_DELAY;
                if(!isAccelDone){
                    sensor_checker.post(sensor_check);
                }
                else{
                    isAccelDone = false;
                    isAccelStarted = false;
                    // A moving phone skips this round, and wasMoving records that outcome.
                    if(!isMoving) {
                        Log.d("checkShouldScan", "not moving");
                        scan();
                        wasMoving = false;
                    }
                    else{
                        wasMoving = true;
                    }
                }
            }
            else{
                delay = SHORT_DELAY;
                Log.d("checkShouldScan","isCharging... starting scan");
                shouldScan = true;
                scan();
            }
            return shouldScan;
        }
        return false;
    }
    /**
     * registerReceiver with a null receiver returns the last sticky battery broadcast without
     * registering anything. Only AC and USB count as charging, so other plug types and a missing
     * extra (read as -1) give false.
     */
    public static boolean checkCharging(Context context) {
        Intent i = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugState = i.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (plugState == BatteryManager.BATTERY_PLUGGED_AC || plugState == BatteryManager.BATTERY_PLUGGED_USB)
            return true;
        return false;
    }
    boolean isAccelStarted;
    boolean isAccelDone;
    boolean isMoving;
    float total_accel = 0;
    float total_x = 0;
    float total_y = 0;
    float total_z = 0;
    String result = "";
    Handler tester = new Handler();
    private Runnable test = new Runnable() {
        @Override
        public void run() {
            if(!isAccelStarted){
                Log.d("accel", "starting");
                startAccelerometer();
            }
            else{
                Log.d("accel","not finished");
            }
            tester.postDelayed(test, 10000);
        }
    };


    Handler scanner = new Handler();
    private Runnable scan = new Runnable() {
        @Override
        public void run() {
            checkShouldScan();
            // Reposts itself so rounds keep repeating, using the delay that checkShouldScan has
            // just set.
            scanner.postDelayed(scan, delay);
        }
    };

    private long sensor_delay = 10000;
    Handler sensor_checker = new Handler();
    /**
     * Polls every sensor_delay ms until the accelerometer window finishes, then hands back to
     * checkShouldScan once without reposting; if sampling has not started yet, it starts it.
     */
    private Runnable sensor_check = new Runnable() {
        @Override
        public void run() {
            if(isAccelStarted && !isAccelDone){
                Log.d("accel","not finished");
                sensor_checker.postDelayed(sensor_check, sensor_delay);
            }
            else if(isAccelStarted && isAccelDone) {
                checkShouldScan();
            }
            else{
                startAccelerometer();
                sensor_checker.postDelayed(sensor_check, sensor_delay);
            }
        }
    };

    /**
     * Uses the last cached results and does not request a fresh scan. The string has the form
     * "SSID|level:SSID|level". For example, two networks give "a|-50:b|-70" and len 2. With no
     * networks the result is "none", which counts as 0.
     */
    private String scan(){
        String result = "";

        // Without fine location permission nothing is read, stored or reported, and "no
        // permission" is returned.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result  = "no permission";
        }
        else {
            try {
                if (mWifi.isWifiEnabled()) { // Wi-Fi adapter is ON
                    List<ScanResult> scanResults = mWifi.getScanResults();
                    for (ScanResult scanResult : scanResults) {
                        result += scanResult.SSID + "|" + String.valueOf(scanResult.level) + ":";
                    }
                } else {
                    Log.d(onWifiScanTag, "wifi not enabled");
                }
                // Drops the trailing colon left by the loop.
                if (result.length()>0) result = result.substring(0, result.length() - 1);
                else{
                    result = "none";
                }

                int len = result.equals("none") ? 0 : result.split(":").length;

                // Compares against the count from the previous call, kept in last_ssid_num, and
                // then replaces it.
                check_len(len);
                Log.i(onWifiScanTag, result);

                // r is kept in the field because calculate_moving_avg queries through it, so the
                // close has to come after that call.
                r = Realm.getDefaultInstance();

                WifiScan cur = new WifiScan(System.currentTimeMillis(), result, len);

                r.beginTransaction();
                r.copyToRealm(cur);
                r.commitTransaction();
                // Runs after the commit, so the window query includes this reading.
                calculate_moving_avg();
                r.close();

            } catch (Error e) {
                Log.e("error", e.getLocalizedMessage());
                result = "error";
            }

        }
        return result;
    }
    private void calculate_moving_avg(){
        // Sums cnt over readings timed within the last WINDOW_LENGTH ms and divides by their
        // number. Example: counts 4 and 6 give 10 / 2 = 5.0, which is stored with the current
        // time.
        RealmResults<WifiScan> res = r.where(WifiScan.class).between("time", System.currentTimeMillis() - WINDOW_LENGTH, System.currentTimeMillis()).findAll();
        int total_cnt = 0;
        for(int i = 0; i < res.size(); i++){
            total_cnt += res.get(i).getCnt();
        }
        float moving_avg = (float) total_cnt/res.size();
        WifiAvg cur = new WifiAvg(System.currentTimeMillis(), moving_avg);
        r.beginTransaction();
        r.copyToRealm(cur);
        r.commitTransaction();
        Log.i("wifi avg", String.valueOf(moving_avg));

    }

    /**
     * Reports a change to GridWatchService, with the absolute difference passed as "val". Below 3
     * previous networks, only a drop to none counts: 2 to 0 sends "2", while 2 to 4 sends nothing.
     * From 3 or more, a change of at least WIFI_SSID_CHANGE_THRESH counts: 5 to 1 sends "4", but 5
     * to 3 sends nothing.
     */
    private void check_len(int len){
        Intent ex = new Intent(this, GridWatchService.class);
        if (last_ssid_num < 3){
            if (len == 0 && last_ssid_num !=0){
                ex.putExtra("val", String.valueOf(Math.abs(len - last_ssid_num)));
                ex.putExtra("manual_state", "wifi_change");
                startService(ex);
            }

        } else {
            if (Math.abs(len - last_ssid_num) >= WIFI_SSID_CHANGE_THRESH){
                ex.putExtra("val", String.valueOf(Math.abs(len - last_ssid_num)));
                ex.putExtra("manual_state", "wifi_change");
                startService(ex);
            }
        }
        // Updated whether or not a report was sent.
        last_ssid_num = len;

    }

    private void startAccelerometer(){
        // Set before registering so that sensor_check sees sampling as under way; firstTime starts
        // the five-second window that onSensorChanged checks.
        isAccelStarted = true;
        firstTime = System.currentTimeMillis();
        senSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_FASTEST requests the highest event rate, and onSensorChanged thins it to
        // one counted sample per 100 ms.
        senSensorManager.registerListener(this, senAccelerometer ,  SensorManager.SENSOR_DELAY_FASTEST);
    }


    private float total_speed;
    private Sensor senAccelerometer;
    private SensorManager senSensorManager;
    private static float last_x;
    private static float last_y;
    private static float last_z;
    private long lastUpdate = 0;
    private long firstTime = 0;
    /**
     * Minimum number of milliseconds between counted samples.
     */
    int SAMPLE_WINDOW_SIZE = 100;

    /**
     * Length of the sampling window in ms, and the total speed at or above which the phone counts
     * as moving.
     */
    long TIME_THRESH = 5000;
    long THRESH = 500;

    @Override
    public void onSensorChanged(SensorEvent event) {

        Sensor mySensor = event.sensor;
        total_accel = 0;
        total_x = 0;
        total_y = 0;
        total_z = 0;

        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            long curTime = System.currentTimeMillis();
            float speed;
            // While lastUpdate is still 0, diffTime is huge, so that first sample adds almost
            // nothing.
            if ((curTime - lastUpdate) > SAMPLE_WINDOW_SIZE) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                // Change in the sum of the three axes per millisecond, scaled by 10000. Example:
                // if the sum moves by 0.5 over 200 ms, that gives 0.5 / 200 * 10000 = 25, so 20
                // such samples in one window reach THRESH.
                speed = Math.abs(x +  y + z - last_x - last_y - last_z)/diffTime * 10000;

                total_speed += speed;
                last_x = x;
                last_y = y;
                last_z = z;

                total_x += x;
                total_y += y;
                total_z += z;
            }
            // After TIME_THRESH ms the listener is removed, the verdict is set from total_speed,
            // and total_speed is reset for the next window.
            if(curTime - firstTime > TIME_THRESH){
                senSensorManager.unregisterListener(this, senAccelerometer);
                isAccelDone = true;
                isMoving = false;
                senSensorManager.unregisterListener(this, senAccelerometer);
                Log.d("total speed", String.valueOf(total_speed));
                if(total_speed >= THRESH){
                    isMoving = true;
                }
                else{
                    isMoving = false;
                }
                total_speed = 0;
            }

        }
    }

    boolean wasMoving;
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Network count from the previous reading; it starts at 0, so the first reading sends no
     * report.
     */
    private int last_ssid_num = 0;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        start();
        // START_STICKY asks the system to recreate the service after it is killed; every start
        // goes through start, which first cancels pending rounds.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The loops and the accelerometer listener end with the service; a new start begins
        // them again.
        scanner.removeCallbacks(scan);
        sensor_checker.removeCallbacks(sensor_check);
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }
}
