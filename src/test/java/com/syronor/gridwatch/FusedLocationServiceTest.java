/*
 * Drives FusedLocationService through Robolectric's location shadow. askForFix starts the service
 * with a Phone.Results receiver and the four extras GridWatchService sends, lets the queued work
 * finish and returns what came back. The tests check the success bundle and the three failure
 * cases. They also check which preference picks the request quality and the fallback provider, and
 * that fallback requests are dropped after five minutes.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;

import com.syronor.gridwatch.Sensors.FusedLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationServiceTest {
    /**
     * Shadow of the app's LocationManager. It sets last known fixes, enables providers and reads
     * back the requests the service made.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE));

    private static Location fix(String provider, double lat, float speed) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        // Every fix shares this longitude, which is why sendsTheFusedFix expects -83.7.
        location.setLongitude(-83.7);
        location.setSpeed(speed);
        return location;
    }

    /** The quality of the fused request the service makes first for this event. */
    private int fusedQualityFor(String eventType, String auto, String manual) {
        // Counts the earlier fused requests first, because the list grows across calls in one
        // test; get(before) is then the first request this call made.
        int before = locations.getLocationRequests(LocationManager.FUSED_PROVIDER).size();
        askForFix(eventType, auto, manual);
        return locations.getLocationRequests(LocationManager.FUSED_PROVIDER).get(before).getQuality();
    }

    private static Phone.Results askForFix(String eventType, String auto, String manual) {
        Phone.Results results = new Phone.Results();
        Phone.start(FusedLocationService.class, new Intent(Phone.app(), FusedLocationService.class)
                .putExtra("RECEIVER", results).putExtra("GW_EVENT_TYPE", eventType)
                .putExtra("GPS_PREF_AUTO", auto).putExtra("GPS_PREF_MANUAL", manual));
        // Lets the service's queued callbacks run, so the result has arrived before results is
        // returned.
        Phone.settle();
        return results;
    }

    @Test
    public void sendsTheFusedFix() {
        Phone.grantLocation();
        locations.setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix(LocationManager.FUSED_PROVIDER, 42.3, 1));

        Phone.Results results = askForFix("wifi_change", null, null);

        assertEquals(1008, results.code);
        assertEquals("42.3", results.data.getString("FUSED_LAT"));
        assertEquals("-83.7", results.data.getString("FUSED_LNG"));
        assertEquals("fused", results.data.getString("FUSED_PROVIDER"));
        // A successful fix carries no RESULT key. Success is told apart by that absence, not by
        // the code, which is 1008 either way.
        assertNull(results.data.getString("RESULT"));
    }

    @Test
    public void failsWithoutPermissionWhenTooFastAndWithoutAFix() {
        String connectFail = Phone.app().getString(R.string.CONNECT_FAIL);
        locations.setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix(LocationManager.FUSED_PROVIDER, 42.3, 1));
        // Permission has not been granted yet in this test, so the service answers with
        // CONNECT_FAIL and no coordinates.
        Phone.Results noPermission = askForFix(null, null, null);
        assertEquals("FAILED", noPermission.data.getString("RESULT"));
        assertEquals(connectFail, noPermission.data.getString("MSG"));
        assertNull(noPermission.data.getString("FUSED_LAT"));

        Phone.grantLocation();
        // A speed of 3.5 m/s is rejected as too fast, while 1 m/s passed above. The coordinates
        // are still sent with the failure.
        locations.setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix(LocationManager.FUSED_PROVIDER, 42.3, 3.5f));
        Phone.Results tooFast = askForFix(null, null, null);
        assertEquals("FAILED", tooFast.data.getString("RESULT"));
        assertEquals(Phone.app().getString(R.string.SPEED_FAIL), tooFast.data.getString("MSG"));
        assertEquals("42.3", tooFast.data.getString("FUSED_LAT"));

        // With no fused fix and no other provider fix set, the service still reports under 1008,
        // with CONNECT_FAIL.
        locations.setLastKnownLocation(LocationManager.FUSED_PROVIDER, null);
        Phone.Results noFix = askForFix(null, null, null);
        assertEquals(1008, noFix.code);
        assertEquals("FAILED", noFix.data.getString("RESULT"));
        assertEquals(connectFail, noFix.data.getString("MSG"));
    }

    /** The map asks as a user event in lower case; user events take the manual pref, others the automatic one. */
    @Test
    public void userEventsTakeTheManualPrefOthersTheAutomaticOne() {
        Phone.grantLocation();

        // Lower-case usr_unplugged still counts as a user event, so the manual pref "0" gives high
        // accuracy. A null type uses the automatic pref "2", which gives low power.
        assertEquals(LocationRequest.QUALITY_HIGH_ACCURACY, fusedQualityFor("usr_unplugged", "2", "0"));
        assertEquals(LocationRequest.QUALITY_LOW_POWER, fusedQualityFor(null, "2", "0"));

        // without a fused fix, the platform provider that the pref's criteria pick answers
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 40.1, 0));
        // A user event reads the manual pref "1" and gets the gps fix. The next line gets gps from
        // the automatic pref "1" for a null type.
        Phone.Results fallback = askForFix("USR_PLUGGED", "0", "1");
        assertEquals("40.1", fallback.data.getString("FUSED_LAT"));
        assertEquals("gps", fallback.data.getString("FUSED_PROVIDER"));
        assertEquals("gps", askForFix(null, "1", "0").data.getString("FUSED_PROVIDER"));
    }

    /** The fallback asks each provider for one fresh fix; one that is off or silent is let go after 5 minutes. */
    @Test
    public void fallbackRefreshRequestsEndWithoutAFix() {
        Phone.grantLocation();
        // With the network provider off, only the gps provider gets a refresh request.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        askForFix(null, "0", "0");
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Five minutes of virtual time is the cut-off, after which both providers' requests are
        // removed.
        Phone.idle(5 * 60 * 1000);
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
