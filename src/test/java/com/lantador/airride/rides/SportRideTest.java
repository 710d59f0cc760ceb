/*
 * Robolectric tests of MainActivity's Sport tab opened in personal mode. They record a ride from
 * simulated GPS fixes and a StandInBoard's speed, pause it, finish into TrackHistoryActivity, save
 * it to the database and post it to a StandInServer. Other tests cover release on destroy, the
 * no-board toast, the music button and SportFragment.getDistance. sportTab fills the controller
 * and main fields that text, clockAfter and tearDown read, so it must run first in each test. at
 * feeds one fix and advances the main looper two seconds.
 */
package com.lantador.airride.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.activity.SportFragment;
import com.lantador.airride.activity.TrackHistoryActivity;
import com.lantador.airride.database.GPSInfo;
import com.lantador.airride.standin.StandInBoard;
import com.lantador.airride.standin.StandInServer;
import com.lantador.airride.utils.Constants;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Recording a ride on the Sport tab, its music, and the distance rule. */
@RunWith(RobolectricTestRunner.class)
public class SportRideTest {
    /**
     * Started only by the recording test; tearDown stops it when set.
     */
    private StandInServer server;
    /**
     * Set by unlockedSportTab, so the closing test can send board events after the activity is
     * gone.
     */
    private StandInBoard board;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() {
        // A ride left running keeps its real-time timer posting, so it is finished here. The
        // closing test sets main to null to skip this step.
        if (main != null && main.findViewById(R.id.sport_button_finish).isShown()) {
            main.findViewById(R.id.sport_button_finish).performClick(); // stops the ride's timer
        }
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity sportTab() {
        // Personal mode 1 makes MainActivity open on the Sport tab these tests drive.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(Constants.PREFENCES_PERSONAL_MODE, 1);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // Runs pending main-looper work posted during setup, such as the map's async callback.
        Rides.idle();
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the ride clock (a real-time timer) shows something else. */
    private String clockAfter(String shown) throws InterruptedException {
        // Polls for up to 100 × 50 ms = 5 s of real time, since the ride clock follows wall time
        // and not the paused looper clock.
        for (int i = 0; i < 100 && text(R.id.sport_text_time).equals(shown); i++) {
            Thread.sleep(50);
            Rides.idle();
        }
        assertNotEquals(shown, text(R.id.sport_text_time));
        return text(R.id.sport_text_time);
    }

    private static void at(LocationManager locations, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current wall and elapsed-realtime times, as a fresh GPS reading
        // would.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        // Two seconds of looper time let the fragment handle the fix before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void recordsARideSavesAndPostsIt() throws Exception {
        server = StandInServer.start();
        // The logged-in flag and the "name" preference matter because the posted ride's email
        // field is taken from "name" (checked at the end).
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_ISLOGIN, true)
                .putString("name", "rider@example.com").putString("unit_state", "KM").commit();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled for simulateLocation to reach the fragment's listeners.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInBoard board = StandInBoard.attach();
        board.remember();
        sportTab();

        // The map asks for the location permission; the user grants it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        Rides.grantLocation();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Advertising plus two seconds of looper time let the app find and unlock the remembered
        // board before Start is pressed.
        board.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(board.isUnlocked());
        main.findViewById(R.id.sport_button_start).performClick();
        clockAfter("0:00:00");
        // A board speed of 25.5 is shown as-is with the "KMH" suffix.
        board.ride(25.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("25.5 KMH", text(R.id.sport_text_speed));

        // At about 111.19 m per 0.001° of latitude (see distanceBetweenTwoPoints), 0.0009° is
        // about 100 m, 0.00005° about 5.6 m and 0.00004° about 4.4 m.
        at(locations, 52.5, 13.4);
        at(locations, 52.5009, 13.4);   // 100 m on: part of the track
        at(locations, 52.50095, 13.4);  // 6 m on: not
        at(locations, 52.50099, 13.4);  // 4 m on: not
        Fragment sport = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        GoogleMap map = Rides.map(sport.getChildFragmentManager());
        List<LatLng> track = map.getPolylines().get(map.getPolylines().size() - 1).getPoints();
        // The drawn track keeps only the first two fixes: the 6 m and 4 m steps are not drawn,
        // though they are saved (checked below).
        assertEquals(2, track.size());
        assertEquals(52.5009, track.get(1).latitude, 1e-9);

        main.findViewById(R.id.sport_button_pause).performClick();
        assertEquals("Resume", text(R.id.sport_button_pause));
        // The saved track has four fixes, and this one at 52.5011 is not among them.
        at(locations, 52.5011, 13.4);   // while paused: not in the saved track
        Thread.sleep(300);
        Rides.idle();
        String paused = text(R.id.sport_text_time);
        // Only the seconds field of the clock is read, plus one. For example, "0:00:03" gives 4,
        // the divisor the average speed is checked against.
        int seconds = Integer.parseInt(paused.substring(paused.lastIndexOf(':') + 1)) + 1;
        // Forty seconds of looper time and 1.2 s of wall time pass while paused, yet the clock
        // must not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        Thread.sleep(1200);
        Rides.idle();
        assertEquals(paused, text(R.id.sport_text_time));
        String distance = text(R.id.sport_text_distance);
        double km = Double.parseDouble(distance.replace(" KM", ""));
        assertTrue(distance, km > 0);
        // For example, 0.1 km over 4 s gives 0.1 × 3600 / 4 = 90.0, shown as "90.0 KMH".
        // Locale.CHINA formats with a dot decimal.
        assertEquals(String.format(Locale.CHINA, "%.1f", km * 3600 / seconds) + " KMH", text(R.id.sport_text_avg_speed));
        main.findViewById(R.id.sport_button_pause).performClick();
        assertEquals("Pause", text(R.id.sport_button_pause));
        // After Resume the clock must move on again from the paused value.
        clockAfter(paused);

        main.findViewById(R.id.sport_button_finish).performClick();
        Intent summary = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackHistoryActivity.class.getName(), summary.getComponent().getClassName());
        // The distance extra equals the figure the tab showed.
        assertEquals(km, Double.parseDouble(summary.getStringExtra("distance")), 1e-9);
        GPSInfo saved = Rides.saved().get(0);
        assertEquals(summary.getStringExtra("location"), saved.getLocation());
        // Every fix of the running ride is saved, however close to the one before.
        org.json.JSONArray savedTrack = new org.json.JSONArray(saved.getLocation());
        // Four fixes: the three close ones taken while running, but not the paused one.
        assertEquals(4, savedTrack.length());
        assertEquals(52.50095, savedTrack.getJSONObject(2).getDouble("latitude"), 1e-9);
        assertEquals(52.50099, savedTrack.getJSONObject(3).getDouble("latitude"), 1e-9);
        assertEquals(String.valueOf(summary.getIntExtra("time", -1)), saved.getTime());
        // Posting happens off the test thread, so the list is polled for up to 100 × 50 ms = 5 s.
        List<Map<String, String>> posted = server.rides();
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(50);
            posted = server.rides();
        }
        assertEquals("rider@example.com", posted.get(0).get("email"));
        assertEquals(saved.getLocation(), posted.get(0).get("location"));
    }

    /** The Sport tab with the location permission granted and the stand-in board unlocked. */
    private LocationManager unlockedSportTab() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Unlike the recording test, the permission is granted before the tab is built, so no
        // request is answered here.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        board = StandInBoard.attach();
        board.remember();
        Rides.grantLocation();
        sportTab();
        board.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(board.isUnlocked());
        return locations;
    }

    /** A ride finished while paused leaves the next ride recording its own fixes, and only those. */
    @Test
    public void nextRideAfterOneFinishedWhilePausedRecordsOnlyItsOwnTrack() throws Exception {
        // The first ride is finished while paused and after one fix at 52.5.
        LocationManager locations = unlockedSportTab();
        main.findViewById(R.id.sport_button_start).performClick();
        at(locations, 52.5, 13.4);
        main.findViewById(R.id.sport_button_pause).performClick();
        main.findViewById(R.id.sport_button_finish).performClick();

        main.findViewById(R.id.sport_button_start).performClick();
        // "Pause" shows that the new ride does not start in the paused state left by the last one.
        assertEquals("Pause", text(R.id.sport_button_pause));
        at(locations, 52.6, 13.4);
        main.findViewById(R.id.sport_button_finish).performClick();
        // The test expects index 0 to be the second ride's row, holding only its own fix at 52.6
        // and none from the first ride.
        org.json.JSONArray track = new org.json.JSONArray(Rides.saved().get(0).getLocation());
        assertEquals(1, track.length());
        assertEquals(52.6, track.getJSONObject(0).getDouble("latitude"), 1e-9);
    }

    /** The Sport tab, closed during a ride, lets go of the GPS, the board's events and the ride clock. */
    @Test
    public void closedDuringARideReleasesGpsBoardAndClock() throws Exception {
        LocationManager locations = unlockedSportTab();
        main.findViewById(R.id.sport_button_start).performClick();
        clockAfter("0:00:00");
        // The views are kept so they can be read after the activity is destroyed.
        TextView time = main.findViewById(R.id.sport_text_time);
        TextView speed = main.findViewById(R.id.sport_text_speed);
        controller.pause().stop().destroy();
        // Null makes tearDown skip pressing Finish on the destroyed activity.
        main = null;
        Rides.idle();
        String clock = time.getText().toString();
        // A board event and 1.2 s of wall time after the destroy must change neither the speed
        // text nor the clock, and no location listener may remain.
        board.ride(20);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertEquals("0.0 MPH", speed.getText().toString());
        assertEquals(clock, time.getText().toString());
    }

    @Test
    public void startWithoutABoardAsksForOne() {
        // A board is attached but neither remembered nor advertised, so the tab has none
        // connected.
        StandInBoard.attach();
        sportTab();
        main.findViewById(R.id.sport_button_start).performClick();
        assertEquals("Please connect your AIR RIDE.", ShadowToast.getTextOfLatestToast());
        // Start stays shown, so no ride began.
        assertTrue(main.findViewById(R.id.sport_button_start).isShown());
    }

    @Test
    public void musicButtonAsksForTheMusicPlayer() {
        StandInBoard.attach();
        sportTab();
        main.findViewById(R.id.sport_music).performClick();
        // The button only sends the MUSIC_PLAYER action; which player answers is left to Android.
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(main).getNextStartedActivity().getAction());
    }

    /** Rule: the distance between two points, in metres (0.001 degree of latitude is about 111.2 m). */
    @Test
    public void distanceBetweenTwoPoints() {
        // getDistance is called on a fragment that is never attached, so it needs no activity.
        SportFragment sport = new SportFragment();
        // 0.001° × about 111,195 m per degree gives about 111.19 m.
        assertEquals(111.19, sport.getDistance(new LatLng(52.5, 13.4), new LatLng(52.501, 13.4)), 0.01);
        assertEquals(0.0, sport.getDistance(new LatLng(0, 0), new LatLng(0, 0)), 1e-6);
    }
}
