// Stand-in for Google Maps' MapView (com.google.android.gms.maps): the maps renderer is part of
// Play services, which isn't on these machines, so this is a plain view holding one GoogleMap
// stand-in.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Hands over the map with no lifecycle calls forwarded; Google Maps' MapView needs onCreate
 * forwarded first.
 */
public class MapView extends View {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /** Hands the callback the map later, on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
