// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model): what a marker of the
// maps stand-in is added with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String snippet;
    BitmapDescriptor icon;

    /** Nothing renders here, so the position and title are taken and not kept. */
    public MarkerOptions position(LatLng position) {
        // Null is accepted here; Google Maps' MarkerOptions rejects a null position.
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
