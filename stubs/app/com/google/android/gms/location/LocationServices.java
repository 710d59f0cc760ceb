// Stand-in for Google Play services' LocationServices: the API a GoogleApiClient is built with; positions come from Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {
    }
}
