// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model): a tile overlay kept on
// the GoogleMap stand-in, with the provider its tiles come from.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;

    public TileOverlay(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
    }

    /**
     * Google Maps' TileOverlay has no such getter; it exists only in this stub.
     */
    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
