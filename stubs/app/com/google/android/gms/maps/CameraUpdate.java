// Stand-in for the Google Maps SDK's CameraUpdate: the position a camera call moves the map to (no zoom: nothing is drawn).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
