// Stand-in for Google Maps' TileOverlayOptions (com.google.android.gms.maps.model): the tile
// provider a tile overlay of the maps stand-in draws from.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
