/*
 * Robolectric tests of TrackHistoryActivity opened as the summary of a finished ride. The first
 * test stores two rides in the database and passes one ride's figures as Intent extras. It then
 * checks the formatted figures, the map's markers and track, and the delete flow behind the
 * options view. The second test hands the permission-and-redraw scenario to Rides.drawsTrackOnce.
 */
package com.lantador.airride.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.TrackHistoryActivity;
import com.lantador.airride.database.GPSInfo;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The summary of a ride just finished (extras as the Sport tab's Finish puts them). */
@RunWith(RobolectricTestRunner.class)
public class RideSummaryTest {

    @Test
    public void showsFiguresAndTrackThenDeletes() {
        // With the unit set to KM, every figure carries km or km/h, and the distance "3.456" is
        // shown rounded to one decimal, as "3.5 km".
        MyApplication.preferences.edit().putString("unit_state", "KM").commit();
        // This row matches the extras below (same track, distance "3.456", time "125"), so it is
        // the row the delete at the end must remove.
        Rides.db().insert(new GPSInfo(Rides.TRACK, "1709629200", "3.456", "125", "20.0", "9.5"));
        // A second ride whose time is "60", so after the delete the remaining row can be told
        // apart by its time.
        Rides.db().insert(new GPSInfo("[]", "1709629900", "1.0", "60", "5.0", "5.0"));
        // "time" is in seconds: 125 s is 2 min 5 s, shown as "0:02:05". "timeInterval" is the
        // epoch-seconds string from Rides.at, which comes back in the detail date format.
        Intent finished = new Intent(RuntimeEnvironment.getApplication(), TrackHistoryActivity.class)
                .putExtra("location", Rides.TRACK).putExtra("distance", "3.456").putExtra("topSpeed", "20.0")
                .putExtra("avg_speed", "9.5").putExtra("timeInterval", Rides.at(2024, 3, 5, 10, 0)).putExtra("time", 125);
        // The permission is held before the activity is built; the path without it is covered by
        // drawsTrackOnce.
        Rides.grantLocation();
        TrackHistoryActivity summary = Robolectric.buildActivity(TrackHistoryActivity.class, finished).setup().get();
        GoogleMap map = Rides.map(summary.getSupportFragmentManager());

        assertEquals("3.5 km", text(summary, R.id.track_history_distance));
        assertEquals("20.0 km/h", text(summary, R.id.track_top_speed));
        assertEquals("9.5 km/h", text(summary, R.id.track_avg_speed));
        assertEquals("0:02:05", text(summary, R.id.track_history_spent_time));
        assertEquals("Mar 5, 2024 - 10:00", text(summary, R.id.track_history_detail_date));
        // The first marker takes the green icon and the second takes the red one.
        assertEquals(R.mipmap.location_green, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(R.mipmap.location_red, map.getMarkers().get(1).getIcon().getResourceId());
        // The second polyline's second point is the second fix of Rides.TRACK, at latitude 52.51.
        assertEquals(52.51, map.getPolylines().get(1).getPoints().get(1).latitude, 1e-9);

        // The delete button is reached through the options view; pressing it must first show the
        // ll_dialog confirmation and delete nothing yet.
        summary.findViewById(R.id.activity_do_view).performClick();
        summary.findViewById(R.id.delete_delete).performClick();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.ll_dialog).getVisibility());
        summary.findViewById(R.id.dialog_ok).performClick();
        // After OK, one row is left and its time is "60", so the shown ride (time "125") was the
        // one deleted, and the screen closes.
        assertEquals(1, Rides.saved().size());
        assertEquals("60", Rides.saved().get(0).getTime());
        assertTrue(summary.isFinishing());
    }

    @Test
    public void drawsTheRouteOnceWhateverThePermission() {
        Rides.drawsTrackOnce(TrackHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrackHistoryActivity.class).putExtra("location", Rides.TRACK));
    }

    private static String text(TrackHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
