/*
 * Inserts saved rides into the database through the Rides helpers and checks ActivitiesAcvitity.
 * It lists rides newest first with one day header per calendar day and a pinned header above the
 * list. It opens a ride in ActivitiesToHistory, shows its time, distance, weekday and map track,
 * and deletes it from there. rows() and row() reach into the sticky container, whose child 0 is
 * the ListView and child 1 the pinned header. The last test calls the adapter's getHeaderId
 * directly to pin down the per-day grouping rule.
 */
package com.lantador.airride.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantador.airride.R;
import com.lantador.airride.activity.ActivitiesAcvitity;
import com.lantador.airride.activity.ActivitiesToHistory;
import com.lantador.airride.bean.ActivitiesInfo;
import com.lantador.airride.bean.MyListViewAdapters;
import com.lantador.airride.database.GPSInfo;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The ride list, a ride opened from it and deleted; and the one-header-per-day rule. */
@RunWith(RobolectricTestRunner.class)
public class RideListTest {

    /** Each row's visible day header (or "") and its time text, top to bottom. */
    private static List<String> rows(ActivitiesAcvitity list) {
        // Child 0 of the sticky container is the real ListView; child 1 is the pinned header used
        // further down.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(R.id.activities_list)).getChildAt(0);
        // populateItems lays out the adapter's rows, so getChildCount and getChildAt see them.
        shadowOf(listView).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) listView.getChildAt(i);
            View header = row.findViewById(R.id.listview_item_date);
            // A row's date counts as shown only when its parent is visible; rows that share the
            // day above them come out as "".
            String day = header != null && ((View) header.getParent()).getVisibility() == View.VISIBLE
                    ? ((TextView) header).getText().toString() : "";
            rows.add(day + "|" + ((TextView) row.findViewById(R.id.listview_item_time)).getText());
        }
        return rows;
    }

    private static View row(ActivitiesAcvitity list, int position) {
        ListView listView = (ListView) ((ViewGroup) list.findViewById(R.id.activities_list)).getChildAt(0);
        // rl_item is the part of the row that handles the click.
        return listView.getChildAt(position).findViewById(R.id.rl_item);
    }

    @Test
    public void listsRidesByDayOpensOneAndDeletesIt() {
        // The fourth argument is the ride time in seconds: 600, 1200 and 300 seconds show as 10,
        // 20 and 5 minutes. Only the first ride has a real track; the others use an empty JSON
        // array.
        Rides.db().insert(new GPSInfo(Rides.TRACK, Rides.at(2024, 3, 5, 10, 0), "3.0", "600", "5.0", "2.5"));
        Rides.db().insert(new GPSInfo("[]", Rides.at(2024, 3, 5, 15, 0), "1.0", "1200", "4.0", "1.0"));
        Rides.db().insert(new GPSInfo("[]", Rides.at(2024, 3, 6, 9, 0), "2.0", "300", "6.0", "2.0"));
        ActivityController<ActivitiesAcvitity> controller = Robolectric.buildActivity(ActivitiesAcvitity.class).setup();
        ActivitiesAcvitity list = controller.get();
        Rides.idle();

        // Rows are sorted newest first: the Mar 6 ride, then Mar 5 15:00, then Mar 5 10:00. The
        // last row shares the Mar 5 header, so its day is "".
        assertEquals(List.of("Mar 6 2024|0 h 5 m 0 s", "Mar 5 2024|0 h 20 m 0 s", "|0 h 10 m 0 s"), rows(list));
        // findViewById returns the first match, which is the top row's distance.
        TextView distance = list.findViewById(R.id.listview_item_distance);
        assertEquals("1.24 Miles", distance.getText().toString());
        // The top ride's day stays pinned above the list.
        ViewGroup pinned = (ViewGroup) ((ViewGroup) list.findViewById(R.id.activities_list)).getChildAt(1);
        assertEquals(View.VISIBLE, pinned.getVisibility());
        assertEquals("Mar 6 2024", ((TextView) pinned.findViewById(R.id.listview_item_date)).getText().toString());

        // A ride with no track points opens too.
        row(list, 1).performClick();
        assertEquals("1200", shadowOf(list).getNextStartedActivity().getStringExtra("time"));

        row(list, 2).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // A null second intent shows that one click starts one activity.
        assertNull("opened once", shadowOf(list).getNextStartedActivity());
        assertEquals(ActivitiesToHistory.class.getName(), open.getComponent().getClassName());
        // Location is granted before setup so the screen draws the map with the permission in
        // place.
        Rides.grantLocation();
        ActivitiesToHistory ride = Robolectric.buildActivity(ActivitiesToHistory.class, open).setup().get();
        GoogleMap map = Rides.map(ride.getSupportFragmentManager());
        // 600 seconds shows as 0:10:00.
        assertEquals("0:10:00", ((TextView) ride.findViewById(R.id.activities_to_history_time)).getText().toString());
        assertEquals("3.00 Miles", ((TextView) ride.findViewById(R.id.activities_distance)).getText().toString());
        // March 5 2024 was a Tuesday.
        assertEquals("Tue", ((TextView) ride.findViewById(R.id.activities_to_history_date)).getText().toString());
        assertEquals(2, map.getMarkers().size());
        assertEquals(2, map.getPolylines().get(map.getPolylines().size() - 1).getPoints().size());

        // The steps must run in this order: delete, then confirm with dialog_ok; the confirm sends
        // the user back to the list.
        ride.findViewById(R.id.activities_do_view).performClick();
        ride.findViewById(R.id.activities_to_history_delete).performClick();
        ride.findViewById(R.id.dialog_ok).performClick();
        assertEquals(ActivitiesAcvitity.class.getName(),
                shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Rides.saved().size());

        // A full stop-start cycle makes the list reload from the database, and the deleted ride is
        // gone from it.
        controller.pause().stop().start().resume();
        Rides.idle();
        assertEquals(List.of("Mar 6 2024|0 h 5 m 0 s", "Mar 5 2024|0 h 20 m 0 s"), rows(list));
    }

    @Test
    public void drawsTheTrackOnceWhateverThePermission() {
        // The intent carries the same extras a list click sends: the track JSON, the time in
        // seconds and the start.
        Rides.drawsTrackOnce(ActivitiesToHistory.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitiesToHistory.class).putExtra("JsonArray", Rides.TRACK).putExtra("time", "600")
                .putExtra("timeInterval", Rides.at(2024, 3, 5, 10, 0)));
    }

    @Test
    public void noRidesSaysSo() {
        ActivitiesAcvitity list = Robolectric.buildActivity(ActivitiesAcvitity.class).setup().get();
        TextView empty = list.findViewById(R.id.activities_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.activities_empty), empty.getText().toString());
        // isShown is false when the list or any parent is not visible, so an empty database hides
        // the list.
        assertFalse(list.findViewById(R.id.activities_list).isShown());
        list.findViewById(R.id.white_top_bar_back).performClick();
        assertTrue(list.isFinishing());
    }

    /** The pinned header follows the top ride's day as the list scrolls. */
    @Test
    public void pinnedHeaderFollowsTheTopRide() {
        for (int i = 0; i < 16; i++) {
            // With the hour set to 20 - i, rides 0 to 3 fall on Mar 6 at 20:00 down to 17:00, and
            // rides 4 to 15 on Mar 5 at 16:00 down to 05:00. Sorted newest first, positions 0 to 3
            // are Mar 6 and positions 4 to 15 are Mar 5.
            Rides.db().insert(new GPSInfo("[]", Rides.at(2024, 3, i < 4 ? 6 : 5, 20 - i, 0), "1.0", "60", "5.0", "1.0"));
        }
        ActivitiesAcvitity list = Robolectric.buildActivity(ActivitiesAcvitity.class).setup().get();
        ViewGroup sticky = list.findViewById(R.id.activities_list);
        ListView listView = (ListView) sticky.getChildAt(0);
        // Position 10 is a Mar 5 ride, so the pinned header must switch from Mar 6 to Mar 5.
        listView.setSelection(10);
        Rides.idle();
        assertEquals(10, listView.getFirstVisiblePosition());
        assertEquals("Mar 5 2024", ((TextView) sticky.getChildAt(1).findViewById(R.id.listview_item_date)).getText().toString());
        listView.setSelection(0);
        Rides.idle();
        assertEquals("Mar 6 2024", ((TextView) sticky.getChildAt(1).findViewById(R.id.listview_item_date)).getText().toString());
    }

    /** Rule: rides of one calendar day share a header id; the next day, even a minute later, starts a new one. */
    @Test
    public void oneHeaderPerDay() {
        // 00:01 on Mar 6 is only two minutes after 23:59 on Mar 5, yet must get a different
        // header. 23:59 and 00:00 on Mar 5 must share one header.
        String[] starts = {Rides.at(2024, 3, 6, 0, 1), Rides.at(2024, 3, 5, 23, 59), Rides.at(2024, 3, 5, 0, 0)};
        List<ActivitiesInfo.ActivitiesBean> beans = new ArrayList<>();
        for (String start : starts) {
            ActivitiesInfo.ActivitiesBean bean = new ActivitiesInfo.ActivitiesBean();
            bean.setTimeInterval(start);
            beans.add(bean);
        }
        MyListViewAdapters adapter = new MyListViewAdapters(RuntimeEnvironment.getApplication(), beans);
        assertNotNull(adapter.getHeaderId(0));
        assertFalse(adapter.getHeaderId(0).equals(adapter.getHeaderId(1)));
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Three rides over two days give two sections.
        assertEquals(2, adapter.getSections().length);
    }
}
