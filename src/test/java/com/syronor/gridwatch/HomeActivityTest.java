/*
 * Tests the home screen and the GoogleMapFragment it hands its MapView to. setUp grants location,
 * launches HomeActivity and catches the ready GoogleMap from that same MapView. fragment() builds
 * a second fragment on that map, so the tests call its drawing methods directly. The tests cover
 * app start-up and the first camera move, zoom limits, marker labels and hues, and the heat map
 * tile overlay. They also cover polygon expiry after 10 seconds and the screenshot share flow,
 * including a failed write.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syronor.gridwatch.CellStrengthChange.CellStrengthScannerService;
import com.syronor.gridwatch.DB.Migration;
import com.syronor.gridwatch.DB.model.DrawablePoint;
import com.syronor.gridwatch.Maps.GoogleMapFragment;
import com.syronor.gridwatch.Sensors.FusedLocationService;
import com.syronor.gridwatch.WiFiChange.WifiScannerService;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// the screenshot is drawn and compressed for real
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeActivity home;
    private GoogleMap map;

    @Before
    public void setUp() {
        Phone.grantLocation();
        // setup() runs the activity through create, start and resume, so the scanners are already
        // started and the map has been requested.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MapView mapView = (MapView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                map = ready;
            }
        });
        // Runs the queued map-ready callbacks, so map is set before any test uses it.
        Phone.idle(0);
    }

    /** A second fragment on the home screen's map, as the app makes one. */
    private GoogleMapFragment fragment() {
        GoogleMapFragment fragment = new GoogleMapFragment(home);
        fragment.onMapReady(map);
        return fragment;
    }

    @Test
    public void launchSetsUpTheAppAndTheMap() {
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(42.28);
        there.setLongitude(-83.74);
        shadowOf((LocationManager) Phone.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, there);
        // Clears the services setUp already started, then relaunches, so the checks see only this
        // launch's starts and the new GPS fix.
        shadowOf(Phone.app()).clearStartedServices();
        setUp();

        // Reads the configuration that GridWatchApplication registered at start-up.
        assertEquals(3, Realm.getDefaultConfiguration().getSchemaVersion());
        assertTrue(Realm.getDefaultConfiguration().getMigration() instanceof Migration);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Loads the remote config defaults from the app's gw_flavor resource; the checks read two
        // of its values.
        config.setDefaults(R.xml.gw_flavor);
        assertEquals(10000, config.getLong("sensors_experimental_wifi_ssids_long_delay"));
        assertTrue(config.getBoolean("sensors_experimental_wifi_ssids"));

        Phone.nextStarted(WifiScannerService.class);
        Phone.nextStarted(CellStrengthScannerService.class);
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isMapToolbarEnabled());
        // The camera moves to the last known GPS fix at zoom 15.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertEquals(42.28, map.getCameraPosition().target.latitude, 0);
        // The map asks for a fix as a lower-case user event, which FusedLocationServiceTest shows
        // takes the manual pref.
        assertEquals("usr_unplugged", Phone.nextStarted(FusedLocationService.class).getStringExtra("GW_EVENT_TYPE"));
    }

    @Test
    public void zoomStaysWithin2And17() {
        map.animateCamera(CameraUpdateFactory.zoomTo(20));
        // Zoom requests outside the limits are clamped: 20 becomes 17 and 1 becomes 2.
        assertEquals(17, map.getCameraPosition().zoom, 0);
        map.animateCamera(CameraUpdateFactory.zoomTo(1));
        assertEquals(2, map.getCameraPosition().zoom, 0);
    }

    private static DrawablePoint point(String type, long minutesAgo, String plugged, String wifi, String accel) {
        // Every point sits at the same spot with Wi-Fi state "on". Only the type, the age in
        // minutes and the three flags change.
        return new DrawablePoint(42, -83, "id", type, System.currentTimeMillis() - minutesAgo * 60000, plugged, "on", wifi, accel);
    }

    @Test
    public void drawsOneMarkerPerKnownPointColouredByItsState() {
        GoogleMapFragment fragment = fragment();
        // the fragment walks the list backwards, so markers come in reverse order
        fragment.drawMarkers(new ArrayList<>(Arrays.asList(
                point("GCM_WIFI_CHANGE", 5, "false", "disconnected", "false"),
                point("gcm_unplugged", 5, "false", "disconnected", "false"),
                point("GCM_UNPLUGGED", 120, "false", "disconnected", "false"),
                point("GCM_UNPLUGGED", 5, "false", "disconnected", "true"),
                point("GCM_UNPLUGGED", 5, "false", "connected", "true"),
                point("GCM_PLUGGED", 5, "true", "connected", "false"),
                point("unknown", 5, "true", "connected", "true"),
                point("GCM_USR_PLUGGED", 5, "false", "connected", "false"),
                point("GCM_USR_UNPLUGGED", 5, "true", "connected", "false"))));

        // Nine points give eight markers: the "unknown" type draws none, and lower-case
        // gcm_unplugged matches like its upper-case form. For GCM_UNPLUGGED, Wi-Fi connected reads
        // Active Wifi, and disconnected with the accelerometer passed reads Normal UnPlug. Neither
        // reads Phone UnPlugged / Outage, and the same flags 120 minutes old read Old UnPlug.
        String[] labels = {"Reported Outage@5", "Reported Power Back@5", "Phone Charging@5", "Active Wifi@5",
                "Normal UnPlug@5", "Old UnPlug@120", "Phone UnPlugged / Outage@5", "No Indications@5"};
        // Hues are compared within 0.1 below, so 146.1 and 26.1 need not be exact.
        float[] hues = {0, 116, 116, 146.1f, 60, 60, 26.1f, 60};
        assertEquals(labels.length, map.getMarkers().size());
        for (int i = 0; i < labels.length; i++) {
            Marker marker = map.getMarkers().get(i);
            // The snippet starts with the label and " minutes ago@", with more text after it. The
            // message shows the actual snippet on failure.
            assertTrue(marker.getSnippet(), marker.getSnippet().startsWith(labels[i] + " minutes ago@"));
            assertEquals(hues[i], marker.getIcon().getHue(), 0.1);
        }
        // Returning true means the fragment handled the click itself, and it opens the info
        // window.
        assertTrue(fragment.onMarkerClick(map.getMarkers().get(0)));
        assertTrue(map.getMarkers().get(0).isInfoWindowShown());
    }

    @Test
    public void heatMapIsATileOverlayOfTheRealProvider() {
        GoogleMapFragment fragment = fragment();
        fragment.drawHeatMap(new ArrayList<LatLng>());
        // An empty point list adds no overlay.
        assertTrue(map.getTileOverlays().isEmpty());
        fragment.drawHeatMap(new ArrayList<>(Arrays.asList(new LatLng(42.28, -83.74), new LatLng(42.3, -83.7))));
        assertEquals(1, map.getTileOverlays().size());
        // Tile 0,0 at zoom 0 covers the whole world, so both points fall in it and the tile has
        // image bytes.
        Tile world = map.getTileOverlays().get(0).getTileProvider().getTile(0, 0, 0);
        assertNotSame(TileProvider.NO_TILE, world);
        assertTrue(world.data.length > 0);
    }

    @Test
    public void polygonsOlderThan10SecondsGoOnTheNextDraw() {
        GoogleMapFragment fragment = fragment();
        ArrayList<LatLng> square = new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(0, 1), new LatLng(1, 1)));
        fragment.drawPolygon(square);
        // Two polygons now and a third after 5 s. The draw at 11 s removes the first two, now over
        // 10 s old, before adding its own. The third drawn, id pg2, is then the oldest left.
        fragment.drawPolygon(square);
        Phone.idle(5000);
        fragment.drawPolygon(square);
        assertEquals(3, map.getPolygons().size());
        Phone.idle(6000);
        fragment.drawPolygon(square);
        assertEquals(2, map.getPolygons().size());
        assertEquals("pg2", map.getPolygons().get(0).getId());
    }

    @Test
    public void screenshotIsSavedAsJpegAndShared() throws Exception {
        GoogleMapFragment fragment = fragment();
        shadowOf(home).clearNextStartedActivities();
        // Capture and save finish asynchronously, and idle(0) lets them run before the chooser is
        // checked.
        fragment.captureScreen("map.jpg");
        Phone.idle(0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // the file is private: the app it goes to reads it through a grant on the app's own provider
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] head = new byte[2];
        home.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).read(head);
        // 0xFF 0xD8 are the start-of-image bytes that every JPEG file begins with.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);

        // a folder in the way of the file: the write fails and nothing is shared
        new File(home.getFilesDir(), "taken.jpg").mkdirs();
        fragment.captureScreen("taken.jpg");
        Phone.idle(0);
        // No chooser is started, so the failed write is not shared.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
