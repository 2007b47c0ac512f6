/*
 * Records ambient light readings over a time window and sends them as one colon-separated string
 * under LIGHT_SAMPLES, with result code 1012. onHandleIntent starts the clock, registers for the
 * light sensor and sets a main-thread timeout of time_thres milliseconds, 5000 by default.
 * onSensorChanged keeps at most one reading per window_size milliseconds. Whichever ends the
 * window first, a late sensor event or the timeout, unregisters the listener and sends the
 * samples. With no sensor, the string "null" is sent at once.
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
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;

public class LightService extends IntentService implements SensorEventListener {

    private SensorManager senSensorManager;
    private Sensor senLight;

    private static ResultReceiver mResultReceiver;

    /**
     * Static, so the time of the last kept sample carries over between runs: a new run's first
     * reading is kept only if window_size has passed since that time.
     */
    private static long lastUpdate = 0;
    private static long firstTime = 0;

    /**
     * Each reading is followed by ':' and the trailing colon is cut before sending, so
     * "12.0:15.5:" becomes "12.0:15.5".
     */
    private String samples = "";
    private Handler timeout;

    private String onHandleIntentTag = "lightService:onHandleIntent";
    private String onSensorChangedTag = "lightService:onSensorChanged";


    public LightService() {
        super("LightService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        firstTime = System.currentTimeMillis();


        senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senLight = senSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        senSensorManager.registerListener(this, senLight, SensorManager.SENSOR_DELAY_NORMAL);
        mResultReceiver = intent.getParcelableExtra("RECEIVER");

        // The listener was registered above even when the sensor is null. Here it is unregistered,
        // and the string "null" is sent rather than an empty value.
        if ( senSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            // no light sensor

            senSensorManager.unregisterListener(this, senLight);
            Bundle bundle = new Bundle();
            bundle.putString("LIGHT_SAMPLES", "null");
            mResultReceiver.send(1012, bundle);
            Log.e(onHandleIntentTag, "no light sensor");
        }
        else {
            // The light sensor reports only changes, so steady light sends no event to end the
            // window: the window also ends on time, and whichever end comes first stops the other.
            timeout = new Handler(Looper.getMainLooper());
            timeout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    senSensorManager.unregisterListener(LightService.this, senLight);
                    Bundle bundle = new Bundle();
                    // An empty string is sent unchanged, because cutting the last character of ""
                    // would throw.
                    bundle.putString("LIGHT_SAMPLES", samples.isEmpty() ? samples : samples.substring(0, samples.length() - 1));
                    mResultReceiver.send(1012, bundle);
                }
            }, PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getLong("time_thres", 5000L));
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Both prefs are read on every event, so a change takes effect in the middle of a window.
        long TIME_THRES = sp.getLong("time_thres", 5000L);
        int SAMPLE_WINDOW_SIZE = sp.getInt("window_size", 100);



        if (mySensor.getType() == Sensor.TYPE_LIGHT) {


            long curTime = System.currentTimeMillis();

            // only allow one update per sample window (100ms by default).
            if ((curTime - lastUpdate) > SAMPLE_WINDOW_SIZE) {
                lastUpdate = curTime;
                samples += String.valueOf(event.values[0]) + ":";

            }

            if (curTime-firstTime > TIME_THRES)
            {
                senSensorManager.unregisterListener(this, senLight);
                // Clearing the timeout stops the samples from being sent a second time.
                timeout.removeCallbacksAndMessages(null);
                Bundle bundle = new Bundle();
                samples = samples.substring(0,samples.length()-1);
                bundle.putString("LIGHT_SAMPLES", samples);
                mResultReceiver.send(1012, bundle);

            }

        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
