// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model): what a tile overlay
// asks for its tiles; android-maps-utils' HeatmapTileProvider implements it.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
