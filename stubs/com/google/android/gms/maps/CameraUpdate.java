// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a move of the camera of the
// GoogleMap stand-in, either to a whole position or to a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final CameraPosition position;
    private final float zoom;

    CameraUpdate(CameraPosition position, float zoom) {
        this.position = position;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(current.target, zoom);
    }
}
