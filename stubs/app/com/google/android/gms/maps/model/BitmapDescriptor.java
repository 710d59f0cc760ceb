// Stand-in for the Google Maps SDK's BitmapDescriptor: names the image resource of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** For tests: the drawable or mipmap resource this icon shows. */
    public int getResourceId() {
        return resourceId;
    }
}
