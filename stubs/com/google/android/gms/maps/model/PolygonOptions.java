// Stand-in for Google Maps' PolygonOptions (com.google.android.gms.maps.model): what a polygon of
// the maps stand-in is drawn with.
package com.google.android.gms.maps.model;

/** Nothing renders here, so the shape and colours are taken and not kept. */
public final class PolygonOptions {
    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }
}
