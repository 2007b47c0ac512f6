/*
 * Checks LightService and MagService, which sample a sensor for five seconds and send their
 * samples back through the ResultReceiver passed as the RECEIVER extra. sample starts a service
 * and settles the loopers. With no sensor of the right type, the service answers at once with the
 * string "null". Otherwise the test feeds events through the shadow SensorManager and steps the
 * clock to end the window.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.syronor.gridwatch.Sensors.LightService;
import com.syronor.gridwatch.Sensors.MagService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorServicesTest {
    private final ShadowSensorManager sensors = shadowOf((SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE));

    private static Phone.Results sample(Class<? extends Service> service) {
        Phone.Results results = new Phone.Results();
        Phone.start(service, new Intent(Phone.app(), service).putExtra("RECEIVER", results));
        Phone.settle();
        return results;
    }

    private void event(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void lightSamplesOnePerWindowOver5Seconds() {
        Phone.Results none = sample(LightService.class);
        assertEquals(1012, none.code);
        assertEquals("null", none.data.getString("LIGHT_SAMPLES"));

        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        Phone.idle(1000);
        Phone.Results results = sample(LightService.class);
        event(light, 12);
        Phone.idle(200);
        event(light, 15);
        // within 100 ms of the last kept sample: skipped
        Phone.idle(50);
        event(light, 99);
        // Brings the clock to 4950 ms after the first sample at 0, so the 18 below still falls
        // inside the 5 s window. The 100 ms that follows passes the end of the window.
        Phone.idle(4700);
        event(light, 18);
        // then steady light, and so no event: the window still ends at 5 s
        Phone.idle(100);
        assertEquals(1012, results.code);
        assertEquals("12.0:15.0:18.0", results.data.getString("LIGHT_SAMPLES"));
    }

    @Test
    public void magneticFieldSamplesEveryEventOver5Seconds() {
        Phone.Results none = sample(MagService.class);
        assertEquals(1013, none.code);
        assertEquals("null", none.data.getString("MAG_SAMPLES"));

        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnetometer);
        Phone.Results results = sample(MagService.class);
        event(magnetometer, 30, 40, 0);
        // 5100 ms is past the 5 s window. The result is read right after the next event with no
        // idle, so it is sent while that event is handled, and it still includes the event.
        Phone.idle(5100);
        event(magnetometer, 1, 2, 3);
        assertEquals(1013, results.code);
        assertEquals("[30.0:40.0:0.0][1.0:2.0:3.0]", results.data.getString("MAG_SAMPLES"));
        assertEquals("31.0", results.data.getString("MAG_X"));
        // Both values are sums over the two events. The x values give 30 + 1 = 31. The field
        // lengths give 50 (from 30, 40, 0) plus sqrt(1 + 4 + 9) ≈ 3.7417.
        assertEquals("53.741657386773944", results.data.getString("MAG_MAG"));
    }
}
