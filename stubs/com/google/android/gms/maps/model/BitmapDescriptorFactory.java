// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model): makes the
// marker icons of the maps stand-in.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor defaultMarker(float hue) {
        // Takes any hue unchecked; Google Maps wants one from 0 to below 360.
        return new BitmapDescriptor(hue);
    }
}
