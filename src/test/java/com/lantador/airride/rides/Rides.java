package com.lantador.airride.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.lantador.airride.R;
import com.lantador.airride.database.GPSInfo;
import com.lantador.airride.database.GPSInfoService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /**
     * Opens a ride's map screen without the location permission, then grants it from the dialog,
     * around which the screen pauses and resumes: the stored track and its two markers are on the
     * map once throughout; the own position is shown only once granted.
     */
    static <T extends AppCompatActivity> void drawsTrackOnce(Class<T> screen, Intent ride) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, ride).setup();
        GoogleMap map = map(controller.get().getSupportFragmentManager());
        assertTrackOnce(map);
        assertFalse(map.isMyLocationEnabled());
        grantLocation();
        controller.pause().get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrackOnce(map);
        controller.resume();
        idle();
        assertTrackOnce(map);
        assertTrue(map.isMyLocationEnabled());
    }

    private static void assertTrackOnce(GoogleMap map) {
        assertEquals(2, map.getMarkers().size());
        assertEquals(2, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());
    }
}
