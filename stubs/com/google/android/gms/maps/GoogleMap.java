// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps): the maps renderer is part of
// Play services, which isn't on these machines. This map keeps its camera, markers, polygons and
// tile overlays, and its snapshot is a plain solid-colour placeholder, since nothing renders a map.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener cameraChangeListener;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private int polygonCount;

    GoogleMap() {
    }

    /** Nothing renders here, so the type is taken and not kept. */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera, then tells the camera listener the new position, as a moving camera does. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (cameraChangeListener != null) {
            // The listener is called at once, inside this call, with the final position. Maps
            // instead animates the camera and reports the position later.
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon("pg" + polygonCount++, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options.getTileProvider());
        tileOverlays.add(overlay);
        return overlay;
    }

    /** The markers, polygons and tile overlays now on the map. */
    public List<Marker> getMarkers() {
        // Maps' GoogleMap has no such getters. These return the live lists, so callers see later
        // additions and clear().
        return markers;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public List<TileOverlay> getTileOverlays() {
        return tileOverlays;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        tileOverlays.clear();
    }

    /** Hands the callback, later on the main looper, a placeholder image of the map. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(170, 211, 223));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
