/*
 * Wraps a GoogleMap handed over through onMapReady and draws the app's data on it: coloured event
 * markers, a heat map overlay and short-lived polygons. Once location permission is held,
 * onMapReady enables the controls, zooms to the last known location and starts
 * FusedLocationService, whose result comes back through MapLocationReceiver. Polygons are kept in
 * a time-stamped list so that each new drawPolygon call can remove ones older than TIME_THRESH.
 * captureScreen takes an asynchronous snapshot, stamps the date and a label on it, writes a
 * private JPEG and offers it to other apps through a share chooser.
 */
package com.syronor.gridwatch.Maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.syronor.gridwatch.DB.model.DrawablePoint;
import com.syronor.gridwatch.Sensors.FusedLocationService;
import com.syronor.gridwatch.Utils.GridWatchEventType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class GoogleMapFragment implements GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    private String onInitMapTag = "MapFragmet:InitMap";
    private String onDrawPolygonTag = "MapFragmet:DrawPolygon";
    private String onDrawHeatmapTag = "MapFragmet:DrawHeatmap";
    private String onDrawMarkerTag = "MapFragmet:DrawMarker";
    private String onCaptureScreenTag = "MapFragmet:CaptureScreen";
    private String onPurgePolygonsTag = "MapFragmet:onPurgePolygons";
    /**
     * Static, so it is shared by every instance and replaced each time the Context constructor
     * runs.
     */
    private static MapLocationReceiver m_resultReceiver;

    /**
     * Null until onMapReady runs, so every drawing, zoom and capture method must be called after
     * it.
     */
    private GoogleMap mMap;
    private Context mcontext;
    private HeatmapTileProvider mProvider;
    private TileOverlay mOverlay;
    /**
     * Private file name for the last capture. It is set to the empty string when writing fails,
     * which tells openShareImageDialog to skip sharing.
     */
    private String mFilePath;

    /**
     * Pairs a drawn polygon with the wall-clock time (ms) it was added, so purgePolygons can judge
     * its age.
     */
    private static class GWPolygon {
        private long created_time;
        private Polygon poly;

        private GWPolygon(long created_time, Polygon poly) {
            this.created_time = created_time;
            this.poly = poly;
        }

        public long getCreated_time() {return created_time;}
        public Polygon getPoly() {return poly;}

    }
    private ArrayList<GWPolygon> current_polygons;
    private long poly_index = 0;
    private long TIME_THRESH = 10000; //delete a polygon after it is older than this (ms)
    /**
     * Minimum gap in ms since MOST_RECENT_PURGE before purgePolygons looks at the list at all.
     */
    private long PURGE_THRESH = 100;
    private long MOST_RECENT_PURGE = System.currentTimeMillis();

    /**
     * Leaves mcontext and current_polygons null, so only instances built with a Context can
     * request locations, draw polygons or share captures.
     */
    public GoogleMapFragment(){}
    public GoogleMapFragment(Context context) {
        mcontext = context;
        current_polygons = new ArrayList<>();
        m_resultReceiver = new MapLocationReceiver(null);
    }
    /**
     * Both preference values are read as Strings and passed through unchanged. A key that is
     * absent yields a null extra.
     */
    public void getLoc() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
        Map<String, ?> keys = sp.getAll();
        String gps_pref_manual = (String) keys.get("gps_list");
        String gps_pref_auto = (String)keys.get("gps_list_automatic");

        Intent intent = new Intent(mcontext, FusedLocationService.class);
        // The service reports back through this receiver, which handles the result in
        // MapLocationReceiver.onReceiveResult.
        intent.putExtra("RECEIVER", m_resultReceiver);
        // The enum name is lowercased with Locale.US so the text does not change with the device
        // language.
        intent.putExtra("GW_EVENT_TYPE", GridWatchEventType.USR_UNPLUGGED.toString().toLowerCase(Locale.US));
        intent.putExtra("GPS_PREF_MANUAL", gps_pref_manual);
        intent.putExtra("GPS_PREF_AUTO", gps_pref_auto);
        mcontext.startService(intent);
    }

    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // With neither fine nor coarse location granted, the map keeps only its type. Zoom
        // controls, zoom clamping, the start zoom and the location request are all skipped.
        if (ActivityCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnCameraChangeListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        zoomToLocOnStart();
        getLoc();
    }

    // Zooms on the user's last known location
    public void zoomToLocOnStart() {
        LocationManager locationManager = (LocationManager)
                mcontext.getSystemService(
                        Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        if (ActivityCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mcontext, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passing false to getBestProvider lets it return a provider even if it is disabled. The
        // last fix may then be null, which the next check handles.
        Location location = locationManager.getLastKnownLocation(locationManager
                .getBestProvider(criteria, false));
        if (location == null) {
            return;
        }
        // Zoom 15 centres the camera on the last fix at street level.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(location.getLatitude(), location
                        .getLongitude())).zoom(15).build();

        mMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
    }

    // Limits how far you can zoom
    public void onCameraChange(CameraPosition position) {
        // Clamps the zoom to the range 2 to 17. Animating back into range fires this callback
        // again, and that call then changes nothing because the zoom is inside the bounds.
        float maxZoom = 17;
        float minZoom = 2;
        if (position.zoom > maxZoom) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(maxZoom));
        }
        else if (position.zoom < minZoom) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(minZoom));
        }
    }

    // Draws the Markers
    public void drawMarkers(ArrayList<DrawablePoint> to_draw) {
        // Clears everything already on the map before redrawing, including polygons and heat map
        // overlays, not just the old markers.
        mMap.clear();
        Log.w(onDrawMarkerTag, "HIT WITH: " + to_draw.toString());
        // Uses the default locale, so month names in marker titles follow the device language.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
        String darkGreen = "#11FF00";
        String lightGreen = "#00FF6F";
        String yellow = "#FFFF00";
        String orange = "#FF6F00";
        String red = "#FF0000";
        long MINUTES_BEFORE_UNPLUG_TURNS_GRAY = 90;
        Date currentTime = new Date();
        int nPointsToDraw = to_draw.size();
        Log.e("ofir", "nPointsToDraw =" + Integer.toString(nPointsToDraw));
        // Reused for every point. Only hsv[0], the hue, is passed to defaultMarker, so saturation
        // and value of the chosen colour have no effect.
        float[] hsv = new float[3];
        for (int i = 0; i < nPointsToDraw; i++) {
            // Any exception while handling one point is logged, and that point is skipped while
            // the rest are still drawn.
            try {
                //walk the list backwards
                DrawablePoint cur = to_draw.get(nPointsToDraw - 1 - i);
                String type = cur.getType();

                String eventType, humanReadableEventName = "";
                //collapse the various event types to fewer cases
                Log.e("ofir", "DrawablePoint type=" + type);
                if (type.equalsIgnoreCase(GridWatchEventType.GCM_USR_UNPLUGGED.toString())) {
                    eventType = "reported_power_out";
                }
                else if (type.equalsIgnoreCase(GridWatchEventType.GCM_USR_PLUGGED.toString())) {
                    eventType = "reported_power_back";
                }
                else if (type.equalsIgnoreCase(GridWatchEventType.GCM_UNPLUGGED.toString())) {
                    eventType = "un/plugging";
                } else if (type.equalsIgnoreCase(GridWatchEventType.GCM_PLUGGED.toString())) {
                    eventType = "un/plugging";
                } else if (type.equalsIgnoreCase(GridWatchEventType.GCM_WIFI_CHANGE.toString())) {
                    eventType = "wifi_change";
                } else if (type.equalsIgnoreCase(GridWatchEventType.GCM_WD.toString())) {
                    eventType = "server";
                } else {
                    // A type outside the six known ones gets no marker.
                    Log.e("ofir", "point failed. unkown type: " + type);
                    continue;
                }

                boolean isPlugged = cur.isPlugged();
                boolean isWifiConnected = cur.isWifiConnected();
                // Integer division truncates the age to whole minutes. For example, a point from
                // 125,000 ms ago gives 125 s and then 2 minutes. A time in the future is clamped
                // to 0 below.
                long minutesElapsed = ((currentTime.getTime() - cur.getTime()) / 1000) / 60;
                if (minutesElapsed < 0)
                    minutesElapsed = 0;
                boolean isAccelPass = cur.isAccelPass();

                //pick the marker colour and label from the event type and the point's state
                if (eventType == "reported_power_out") {
                    Color.colorToHSV(Color.parseColor(red), hsv);
                    humanReadableEventName = "Reported Outage";
                } else if (eventType == "reported_power_back") {
                    Color.colorToHSV(Color.parseColor(darkGreen), hsv);
                    humanReadableEventName = "Reported Power Back";
                } else if (eventType == "wifi_change" | eventType == "un/plugging" | eventType == "server") {
                    if (isPlugged) {
                        //a charging phone overrides every other indication
                        Color.colorToHSV(Color.parseColor(darkGreen), hsv);
                        humanReadableEventName = "Phone Charging";
                    } else if (eventType == "un/plugging") {
                        if (isWifiConnected) {
                            Color.colorToHSV(Color.parseColor(lightGreen), hsv);
                            humanReadableEventName = "Active Wifi";
                        } else if (isAccelPass) {
                            Color.colorToHSV(Color.parseColor(yellow), hsv);
                            humanReadableEventName = "Normal UnPlug";
                        } else if (minutesElapsed > MINUTES_BEFORE_UNPLUG_TURNS_GRAY) {
                            Color.colorToHSV(Color.parseColor(yellow), hsv);
                            humanReadableEventName = "Old UnPlug";
                        } else {
                            //recent unplug with neither wifi nor an accelerometer pass
                            Color.colorToHSV(Color.parseColor(orange), hsv);
                            humanReadableEventName = "Phone UnPlugged / Outage";
                        }
                    } else {
                        //wifi_change or server event
                        if (isWifiConnected) {
                            Color.colorToHSV(Color.parseColor(lightGreen), hsv);
                            humanReadableEventName = "Active Wifi";
                        } else {
                            Color.colorToHSV(Color.parseColor(yellow), hsv);
                            humanReadableEventName = "No Indications";
                        }
                    }
                }

                // Three fields joined by "@", for example "Old UnPlug@120 minutes ago@" followed
                // by the raw type string of the point.
                String snippit = humanReadableEventName +
                        "@" + Long.toString(minutesElapsed) +
                        " minutes ago@" + cur.getType();

                Log.e("ofir", "before drawing, snip: " + snippit);
                Log.e("ofir", "before drawing, hsv[0]=" + Float.toString(hsv[0]));

                mMap.addMarker(new MarkerOptions()
                        .position(cur.getPos())
                        .title(sdf.format(new Date(cur.getTime())))
                        .snippet(snippit)
                        .icon(BitmapDescriptorFactory.defaultMarker(hsv[0])));
            } catch (Exception e1) {
                Log.e("ofir", "failed point i=" + Integer.toString(i));
            }
        }
    }

    /**
     * Each non-empty call stacks a new heat map overlay on the map, and mOverlay keeps only the
     * latest one. An empty list is skipped because HeatmapTileProvider.Builder rejects empty data.
     */
    public void drawHeatMap(ArrayList<LatLng> to_draw) {
        Log.w(onDrawHeatmapTag, "HIT WITH: " + to_draw.toString());
        if (!to_draw.isEmpty()) {
            mProvider = new HeatmapTileProvider.Builder()
                    .data(to_draw)
                    .build();
            mOverlay = mMap.addTileOverlay(new TileOverlayOptions().
                    tileProvider(mProvider));
        }
    }

    public void drawPolygon(ArrayList<LatLng> to_draw) {
        // Stroke and fill share one colour, so the outline does not stand out from the filled
        // area.
        PolygonOptions p = new PolygonOptions()
                .addAll(to_draw)
                .strokeColor(Color.parseColor("#3bb2d0"))
                .fillColor(Color.parseColor("#3bb2d0"));

        Polygon poly = mMap.addPolygon(p);
        // Purging runs before the new polygon is stored, so that polygon is never judged in this
        // pass.
        purgePolygons();
        current_polygons.add(new GWPolygon(System.currentTimeMillis(), poly));
    }
    private void purgePolygons() {
        Log.e(onPurgePolygonsTag + ":firstIF", String.valueOf(MOST_RECENT_PURGE - System.currentTimeMillis()));
        // With a gap of PURGE_THRESH = 100 ms, a call less than 100 ms after MOST_RECENT_PURGE
        // leaves the list untouched.
        if (System.currentTimeMillis() - MOST_RECENT_PURGE > PURGE_THRESH) {
            Log.e(onPurgePolygonsTag, "purging... normal op");
            for (int i = 0; i < current_polygons.size(); i++) {
                GWPolygon cur = current_polygons.get(i);
                // For example, with TIME_THRESH = 10000, a polygon added 12 s ago is removed from
                // the map and from the list, while one added 8 s ago stays.
                if (System.currentTimeMillis() - cur.getCreated_time() > TIME_THRESH) {
                    Log.e(onPurgePolygonsTag, "removing polygon:" + cur.getPoly().getId());
                    cur.getPoly().remove();
                    current_polygons.remove(i);
                    // Steps back after removing an item so the element that moved into slot i is
                    // checked next rather than skipped.
                    i--;
                }
            }
        }
    }

    // Shows the marker's info window when selected
    public boolean onMarkerClick(Marker marker) {
        // A true return tells the caller the click is handled, so only the info window opens.
        marker.showInfoWindow();
        return true;
    }

    /**
     * The snapshot arrives asynchronously, so the file is written and sharing starts inside the
     * callback, not when this method returns. filepath is a file name inside the app's private
     * files directory, as openFileOutput requires.
     */
    public void captureScreen(String filepath) {
        mFilePath = filepath;
        Log.e("FILEPATH", mFilePath);
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            public void onSnapshotReady(Bitmap snapshot) {
                Bitmap bitmap = modify_screenshot(snapshot);

                // The file stays private to the app, and the stream is closed on failure too.
                try (OutputStream fout = mcontext.openFileOutput(mFilePath, mcontext.MODE_PRIVATE)) {
                    // JPEG at quality 90, with the date and label already drawn onto the map
                    // image.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                }
                catch (FileNotFoundException e) {
                    Log.d("ImageCapture", "FileNotFoundException");
                    Log.d("ImageCapture", e.getMessage());
                    mFilePath = "";
                }
                catch (IOException e) {
                    Log.d("ImageCapture", "IOException");
                    Log.d("ImageCapture", e.getMessage());
                    mFilePath = "";
                }
                // Called on success and on failure alike. The empty-name check in
                // openShareImageDialog is what stops a failed capture from being shared.
                openShareImageDialog();
            }
            public Bitmap modify_screenshot(Bitmap gMapBmp) {
                // Uses a 12-hour clock with AM/PM and a numeric time zone offset, in the default
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a Z");
                String date_str = sdf.format(new Date());
                Bitmap dateBmp = textAsBitmap(date_str, 30, Color.BLUE);
                Bitmap brandBmp = textAsBitmap("GridWatch", 30, Color.RED);

                int width = gMapBmp.getWidth();
                int height = gMapBmp.getHeight();

                Bitmap cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas comboImage = new Canvas(cs);
                // Scaling to the snapshot's own width and height keeps its size, so the map fills
                // the new canvas exactly.
                comboImage.drawBitmap(Bitmap.createScaledBitmap(gMapBmp, width, height, true), 0, 0, null);
                comboImage.drawBitmap(dateBmp, 10, 10, null);
                // The label sits 30 px below the date, which matches the 30 px text size, so the
                // two lines stack without overlapping.
                comboImage.drawBitmap(brandBmp, 10, 40, null);
                return cs;
            }
            public Bitmap textAsBitmap(String text, float textSize, int textColor) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                paint.setTextAlign(Paint.Align.LEFT);
                // Drawing at y = -ascent puts the tops of the tallest glyphs at the bitmap's top
                // edge. For example, an ascent of -27.8 gives a baseline of 27.8, and with a
                // descent of 7.3 the height rounds down from 35.6 to 35.
                float baseline = -paint.ascent(); // ascent() is negative
                int width = (int) (paint.measureText(text) + 0.5f); // round
                int height = (int) (baseline + paint.descent() + 0.5f);
                Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                canvas.drawText(text, 0, baseline, paint);
                return image;
            }
        };
        mMap.snapshot(callback);
    }

    public void openShareImageDialog() {
        // Looks up the file under the same private directory that openFileOutput wrote to.
        File file = mcontext.getFileStreamPath(mFilePath);
        if (!mFilePath.equals("")) {
            // The app's FileProvider lends the private file to the app the user picks, to read only.
            final Uri contentUriFile = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, contentUriFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Needed because mcontext may not be an Activity, and starting an activity from such a
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, "Share Image");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcontext.startActivity(chooser);
        }
    }

    /**
     * It is built with a null Handler, so onReceiveResult runs on whatever thread delivers the
     * result, not on the main thread.
     */
    class MapLocationReceiver extends ResultReceiver {
        public MapLocationReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only result code 1008 is acted on. Any other code is ignored.
            if (resultCode == 1008) {
                if (resultData.getString("FUSED_LAT") != null && resultData.getString("FUSED_LNG") != null) {
                    // Coordinates arrive as text and are parsed here. Text that is not a number
                    // makes Double.valueOf throw.
                    Double lat = Double.valueOf(resultData.getString("FUSED_LAT"));
                    Double lng = Double.valueOf(resultData.getString("FUSED_LNG"));
                    if (lat != null && lng != null) {
                        LatLng curPos = new LatLng(lat, lng);
                    }
                }
            }

        }
    }
}
