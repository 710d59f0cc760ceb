// Stand-in for the Google Maps SDK's Marker: a marker kept on a GoogleMap stand-in until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final List<Marker> onMap;

    /** Made by GoogleMap.addMarker; onMap is the map's list of markers, which remove() leaves. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** For tests: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
