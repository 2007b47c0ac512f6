package com.syronor.gridwatch.CellStrengthChange;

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
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syronor.gridwatch.DB.model.WifiAvg;
import com.syronor.gridwatch.DB.model.WifiScan;
import com.syronor.gridwatch.GridWatchService;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * SERVICE TO MONITOR CELL STRENGTH CHANGES
 */
public class CellStrengthScannerService extends Service implements SensorEventListener{

    /**
     * scan logs under onCellScanTag; other log calls use their own literal tags.
     */
    private String onSensorChangedTag = "cellScannerService:onSensorChanged";
    private String onCellScanTag = "cellScannerService:scan";

    private int CELL_SSID_CHANGE_THRESH = 3;

    boolean shouldScan = false;
    Realm r;

    boolean isAccelStarted;
    boolean isAccelDone;
    boolean isMoving;
    boolean wasMoving;

    private static TelephonyManager mTelephonyManager;
    private Sensor senAccelerometer;
    private SensorManager senSensorManager;

    private int last_cell_num;

    // For calculating wifi moving average
    private int WINDOW_LENGTH = 10000;


    String result = "";

    /**
     * Set up telephony manager and start recurring cell scans
     */
    private void start(){
        // Cached in a static field, so every instance of the service shares the last
        // TelephonyManager fetched.
        mTelephonyManager = (TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The Handlers are created with the service object, which Android builds on the main
        // thread. So these runnables, the flag changes and the sensor callbacks all run on that
        // one thread.
        // A new start replaces the loops already running rather than adding second ones.
        scanner.removeCallbacks(scan);
        sensor_checker.removeCallbacks(sensor_check);
        scanner.post(scan);
    }

    private long LONG_DELAY = 10000;
    private long SHORT_DELAY = 1000;
    private long delay;
    /**
     * Checks if scanning should be done based on movement, plugged in, etc.
     * @return
     */
    private boolean checkShouldScan(){
        //Check if plugged in
        boolean isCharging = checkCharging(getApplicationContext());
        //If not plugged in...
        if (!isCharging){
            // The next scan loop runs 10000 ms later on battery and 1000 ms later when charging.
            // The scan runnable reads delay only after this method sets it.
            delay = LONG_DELAY;

            // if accelerometer test is not done
            if (!isAccelDone){
                // On battery, scanning waits for a 5000 ms accelerometer window. sensor_check
                // starts that window and later calls back into this method when it is done.
                sensor_checker.post(sensor_check);
            }
            else{
                // reset accelerometer
                isAccelDone = false;
                // Clearing both flags uses up the finished result. The next call then starts a
                // fresh measurement instead of reusing this one.
                isAccelStarted = false;

                // if I am not moving
                if (!isMoving) {
                    Log.d("checkShouldScan", "not moving");
                    scan();
                    wasMoving = false;
                } else {
                    wasMoving = true;
                }
            }
        }
        //If plugged in...
        else{
            delay = SHORT_DELAY;
            Log.d("checkShouldScan", "isCharging... starting scan");
            shouldScan = true;
            scan();
        }
        // Only the charging branch sets shouldScan, and nothing in this class sets it back to
        // false. Once charging has been seen, this method keeps returning true.
        return shouldScan;
    }

    /**
     * Reads the cells the phone sees now. The string has the form "id|dBm:id|dBm", one entry per
     * cell; with no cells the result is "none", which counts as 0.
     */
    public String scan(){
        String result = "";

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result = "no permission";
        }
        else {
            List<CellInfo> cellInfos = mTelephonyManager.getAllCellInfo();
            if (cellInfos != null) {
                for (CellInfo cellInfo : cellInfos) {
                    result += cell_entry(cellInfo) + ":";
                }
            }
            if (result.length() > 0) result = result.substring(0, result.length() - 1);
            else{
                result = "none";
            }

            int len = result.equals("none") ? 0 : result.split(":").length;

            check_len(len);
            Log.i(onCellScanTag, result);
        }
        return result;
    }

    /**
     * One cell as "id|dBm", the id being the cell's identity number in its network type.
     */
    private String cell_entry(CellInfo cellInfo){
        if (cellInfo instanceof CellInfoGsm) {
            CellInfoGsm gsm = (CellInfoGsm) cellInfo;
            return gsm.getCellIdentity().getCid() + "|" + gsm.getCellSignalStrength().getDbm();
        } else if (cellInfo instanceof CellInfoCdma) {
            CellInfoCdma cdma = (CellInfoCdma) cellInfo;
            return cdma.getCellIdentity().getBasestationId() + "|" + cdma.getCellSignalStrength().getDbm();
        } else if (cellInfo instanceof CellInfoWcdma) {
            CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
            return wcdma.getCellIdentity().getCid() + "|" + wcdma.getCellSignalStrength().getDbm();
        } else if (cellInfo instanceof CellInfoLte) {
            CellInfoLte lte = (CellInfoLte) cellInfo;
            return lte.getCellIdentity().getCi() + "|" + lte.getCellSignalStrength().getDbm();
        }
        // a newer network type still counts as a cell, under its type name
        return cellInfo.getClass().getSimpleName();
    }

    /**
     * Below 3 previous cells, only a drop to zero is reported. Otherwise a change of
     * CELL_SSID_CHANGE_THRESH or more is reported. last_cell_num starts at 0, so the first scan
     * sends nothing.
     */
    private void check_len(int len){
        Intent ex = new Intent(this, GridWatchService.class);
        if (last_cell_num < 3){
            if (len == 0 && last_cell_num != 0){
                ex.putExtra("val", String.valueOf(Math.abs(len - last_cell_num)));
                ex.putExtra("manual_state", "cell_change");
                startService(ex);
            }
        } else {
            if (Math.abs(len - last_cell_num) >= CELL_SSID_CHANGE_THRESH){
                ex.putExtra("val", String.valueOf(Math.abs(len - last_cell_num)));
                ex.putExtra("manual_state", "cell_change");
                startService(ex);
            }
        }
        last_cell_num = len;
    }

    /**
     * Calculates and prints out the moving average of the Wifi Scans
     */
    private void calculate_moving_avg(){
        // Query all the data between the start of the window length and now
        RealmResults<WifiScan> res = r.where(WifiScan.class).between("time", System.currentTimeMillis()-WINDOW_LENGTH, System.currentTimeMillis())
                .findAll();

        // If no scans fall in the window, res.size() is 0 and the float division gives NaN. That
        // NaN is then stored as the average.
        int total_cnt = 0;
        // Sum up all the counts
        for (int i = 0; i < res.size(); i++){
            total_cnt += res.get(i).getCnt();
        }

        // Divide by the number of data points retrieved to get the average
        float moving_avg = (float)total_cnt / res.size();

        // Add the moving average to realm
        WifiAvg cur = new WifiAvg(System.currentTimeMillis(), moving_avg);
        r.beginTransaction();
        r.copyToRealm(cur);
        r.commitTransaction();

        // print out the moving average
        Log.e("wifi avg", String.valueOf(moving_avg));
    }


    Handler tester = new Handler();
    //Duty cycle scheduling handler
    private Runnable test = new Runnable(){
        public void run(){
            // if the accelerometer test has not been started, start it
            if (!isAccelStarted){
                Log.d("accel", "starting");
                startAccelerometer();

            // if the accelerometer is currently running, do not restart
            } else {
                Log.d("accel", "not finished");
            }
            // do it again
            tester.postDelayed(test, 10000);
        }};



    Handler scanner = new Handler();
    //Duty cycle scheduling handler
    private Runnable scan = new Runnable(){
        // checkShouldScan must run before postDelayed, because it chooses the delay for the next
        // run.
        public void run(){
            //scan if allowed
            checkShouldScan();
            //do next scan in delay time, which depends on if phone if plugged in
            // if so, delay = SHORT_DELAY
            // if not, delay = LONG_DELAY
            scanner.postDelayed(scan, delay);
        }};

    private long sensor_delay = 10000;

    Handler sensor_checker = new Handler();
    //Duty cycle scheduling handler
    private Runnable sensor_check = new Runnable(){
        // Polls every 10000 ms until onSensorChanged marks the window done, then hands the result
        // to checkShouldScan.
        public void run(){
            // if accelerometer test is running
            if (isAccelStarted && !isAccelDone){
                Log.d("accel", "not finished");
                sensor_checker.postDelayed(sensor_check, sensor_delay);
            // if accelerometer test is done
            } else if (isAccelStarted && isAccelDone){
                checkShouldScan();
            } else{
                startAccelerometer();
                sensor_checker.postDelayed(sensor_check, sensor_delay);
            }
        }};


    /**
     * Checks to see if the phone is plugged in
     * @param context
     * @return
     */
    public static boolean checkCharging(Context context){
        // A null receiver returns the current sticky battery intent without registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as charging. Any other plug type, or a missing extra (-1), counts
        // as on battery.
        return plugged ==  BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }



    // Accelerometer
    private long lastUpdate = 0;
    private long firstTime = 0;
    /**
     * These fields are static, so the previous reading carries into the next window. The first
     * sample of a window compares against the last sample of the one before.
     */
    private static float last_x = 0;
    private static float last_y = 0;
    private static float last_z = 0;

    private float total_speed;

    long TIME_THRESH = 5000;
    int SAMPLE_WINDOW_SIZE = 100;

    float total_accel = 0;
    float total_x = 0;
    float total_y = 0;
    float total_z = 0;

    // THIS IS THE THRESHOLD FOR CHECKING IF THE PERSON IS MOVING
    long THRESH = 500;


    private void startAccelerometer(){
        isAccelStarted = true;
        // firstTime starts the TIME_THRESH window of 5000 ms that onSensorChanged measures
        // against.
        firstTime = System.currentTimeMillis();

        //accelerometer sniff
        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Events arrive as fast as the sensor allows. Only one per SAMPLE_WINDOW_SIZE (100 ms) is
        // counted, so a window holds at most about 50 samples.
        senSensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Accumulates an estimated speed from the accelerometer readings
     * and decides whether the phone is moving
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;
        total_accel = 0;
        total_x = 0;
        total_y = 0;
        total_z = 0;

        // If the event comes from the accelerometer
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long curTime = System.currentTimeMillis();

            // only allow one update every X ms.
            if ((curTime - lastUpdate) > SAMPLE_WINDOW_SIZE) {
                // diffTime is always above 100 here, so the speed division never divides by zero.
                // On the very first event, lastUpdate is 0, which makes diffTime huge and that
                // sample's speed near zero.
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                // guess the speed
                float speed = Math.abs(x+y+z - last_x - last_y - last_z)/ diffTime * 10000;
                // Example: the summed axes change by 2.0 over 200 ms, which adds 2.0 / 200 * 10000
                // = 100. Five such samples reach THRESH of 500.
                total_speed += speed;

                // set last values
                last_x = x;
                last_y = y;
                last_z = z;

                total_x += x;
                total_y += y;
                total_z += z;
            }
            // if we have been measuring the accelerometer for some time now
            if (curTime - firstTime > TIME_THRESH) {
                // STOP LOOKING FOR ACCELEROMETER UPDATES
                senSensorManager.unregisterListener(this, senAccelerometer);
                // Setting done is what lets sensor_check stop polling and call checkShouldScan.
                isAccelDone = true;
                isMoving = false;
                senSensorManager.unregisterListener(this, senAccelerometer);
                Log.d("total speed", String.valueOf(total_speed));
                // if moving
                if(total_speed >= THRESH){
                    isMoving = true;
                // if not
                }else{
                    isMoving = false;
                }

                // total_speed builds up over the whole window and is cleared only here.
                total_speed = 0;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        start();
        // START_STICKY lets the system recreate the service after killing it. Each onStartCommand
        // calls start() again, which restarts the scan loop.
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
