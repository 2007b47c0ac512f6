// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model): a marker kept on the
// GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /**
     * Google Maps' Marker has no icon getter; only this stub reads it back.
     */
    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
