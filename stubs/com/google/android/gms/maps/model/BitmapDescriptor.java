// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): a marker icon,
// here the hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /**
     * Google Maps' BitmapDescriptor exposes no hue; only this stub reads it back.
     */
    public float getHue() {
        return hue;
    }
}
