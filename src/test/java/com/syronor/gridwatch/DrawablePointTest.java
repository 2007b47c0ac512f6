/*
 * Checks two DrawablePoint behaviours. A point written to a Parcel and read back through CREATOR
 * keeps every field. The ID stays hidden until fuzz is called, after which fuzz_id replaces it
 * with a fixed digest.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.syronor.gridwatch.DB.model.DrawablePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawablePointTest {
    @Test
    public void comesBackWholeFromAParcel() {
        DrawablePoint point = new DrawablePoint(42.28, -83.74, "user", "GCM_WD", 1234L, "true", "on", "connected", "false");
        Parcel parcel = Parcel.obtain();
        point.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the first written value.
        parcel.setDataPosition(0);
        DrawablePoint back = DrawablePoint.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(42.28, back.getPos().latitude, 0);
        assertEquals(-83.74, back.getPos().longitude, 0);
        assertEquals("GCM_WD", back.getType());
        assertEquals(1234L, back.getTime());
        assertEquals("user", back.getID());
        assertEquals("on", back.getWifiState());
        // The string flags "true", "connected" and "false" come back as plugged, Wi-Fi connected
        // and accelerometer not passed.
        assertTrue(back.isPlugged() && back.isWifiConnected() && !back.isAccelPass());
    }

    @Test
    public void idShowsOnlyOnceFuzzedAndFuzzIdHashesIt() {
        DrawablePoint point = new DrawablePoint();
        point.setID("user");
        assertNull(point.getID());
        point.fuzz();
        assertEquals("user", point.getID());
        point.fuzz_id();
        // The expected 64-hex-character value is fixed, so fuzz_id must map the same ID to the
        // same value on every run.
        assertEquals("04f8996da763b7a969b1028ee3007569eaf3a635486ddab211d512c85b9df8fb", point.getID());
    }
}
