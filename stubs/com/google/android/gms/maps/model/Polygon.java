// Stand-in for Google Maps' Polygon (com.google.android.gms.maps.model): a polygon kept on the
// GoogleMap stand-in until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final String id;
    private final List<Polygon> onMap;

    public Polygon(String id, List<Polygon> onMap) {
        this.id = id;
        this.onMap = onMap;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        onMap.remove(this);
    }
}
