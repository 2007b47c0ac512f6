/*
 * Records magnetic field readings and sends their sums and the raw x, y, z triples with result
 * code 1013. onHandleIntent starts the clock and registers for the magnetometer, or sends "null"
 * at once if there is none. onSensorChanged adds each event's components and magnitude to running
 * totals and appends the event to samples. The first event after time_thres milliseconds, 5000 by
 * default, unregisters the listener and sends MAG_X, MAG_Y, MAG_Z, MAG_MAG and MAG_SAMPLES. There
 * is no timeout, so a result is sent only if an event arrives after the window.
 */
package com.syronor.gridwatch.Sensors;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

public class MagService extends IntentService implements SensorEventListener {

    private SensorManager senSensorManager;
    private Sensor senMag;

    private static ResultReceiver mResultReceiver;

    private static long lastUpdate = 0;
    private static long firstTime = 0;
    private static float last_x = 0;
    private static float last_y = 0;
    private static float last_z = 0;
    /**
     * Each reading is stored as [x:y:z] with nothing between triples, e.g.
     * "[1.0:2.0:3.0][1.5:2.0:3.0]".
     */
    private String samples = "";
    // Totals over the whole window.
    private double total_mag = 0.0;
    /**
     * These are sums, not averages: dividing by the number of triples in MAG_SAMPLES gives the
     * mean.
     */
    private float total_x = 0;
    private float total_y = 0;
    private float total_z = 0;


    private String onHandleIntentTag = "magService:onHandleIntent";
    private String onSensorChangedTag = "magService:onSensorChanged";


    public MagService() {
        super("MagService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        firstTime = System.currentTimeMillis();


        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senMag = senSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        senSensorManager.registerListener(this, senMag, SensorManager.SENSOR_DELAY_NORMAL);
        mResultReceiver = intent.getParcelableExtra("RECEIVER");

        // As in LightService, a missing sensor is reported with the string "null" after undoing
        // the registration made above.
        if ( senSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) {
            // no magnetic field sensor

            senSensorManager.unregisterListener(this, senMag);
            Bundle bundle = new Bundle();
            bundle.putString("MAG_SAMPLES", "null");
            mResultReceiver.send(1013, bundle);
            Log.e(onHandleIntentTag, "no light sensor");
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        long TIME_THRES = sp.getLong("time_thres", 5000L);
        int SAMPLE_WINDOW_SIZE = sp.getInt("window_size", 100);


        if (mySensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {


            long curTime = System.currentTimeMillis();

            long diffTime = (curTime - lastUpdate);
            lastUpdate = curTime;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // Euclidean length of the field vector in microtesla: x=3, y=4, z=0 gives 5.0.
            double magnitude = Math.sqrt(x*x + y*y + z*z);
            total_mag+=magnitude;
            // Every event is added here, with no per-window throttling as in LightService.
            total_x += x;
            total_y += y;
            total_z += z;

            samples += "["+ String.valueOf(x)+":"+ String.valueOf(y)+":"+ String.valueOf(z)+"]";

            if (curTime-firstTime > TIME_THRES)
            {
                senSensorManager.unregisterListener(this, senMag);
                Bundle bundle = new Bundle();
                bundle.putString("MAG_X", String.valueOf(total_x));
                bundle.putString("MAG_Y", String.valueOf(total_y));
                bundle.putString("MAG_Z", String.valueOf(total_z));
                bundle.putString("MAG_MAG", String.valueOf(total_mag));
                bundle.putString("MAG_SAMPLES", samples);
                mResultReceiver.send(1013, bundle);

            }

        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
