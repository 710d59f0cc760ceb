// Stand-in for the Google Maps SDK's Polyline: a line's points, width, colour and geodesic flag, kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private float width = 10;
    private int color = 0xFF000000;
    private boolean geodesic;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
    }

    /** Takes a copy, as the real map does: later changes to the list do not move the line. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }
}
