package com.lantador.airride.rides;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.lantador.airride.R;
import com.lantador.airride.database.GPSInfo;
import com.lantador.airride.database.GPSInfoService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** Shared steps of the ride tests. */
final class Rides {
    static final String TRACK = "[{\"altitude\":0.0,\"longitude\":13.4,\"latitude\":52.5},"
            + "{\"altitude\":0.0,\"longitude\":13.4,\"latitude\":52.51}]";

    private Rides() {
    }

    /** Epoch seconds of a local date and time, as SportFragment stores a ride's start. */
    static String at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    static GPSInfoService db() {
        return new GPSInfoService(RuntimeEnvironment.getApplication());
    }

    static List<GPSInfo> saved() {
        return db().findAll();
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map stand-in shown by the R.id.map fragment. */
    static GoogleMap map(FragmentManager fragments) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }
}
