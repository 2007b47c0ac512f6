// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): the map's control switches.
package com.google.android.gms.maps;

/**
 * Only stores the two switches and draws or hides nothing, unlike Google Maps, where they show or
 * hide the map's buttons.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
