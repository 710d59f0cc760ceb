/*
 * Drives MainActivity against a StandInBoard through the BleKit helpers and checks the Vehicle
 * tab's views after the board's frames reach them. The first test rides the board and reads the
 * dashboard in miles. It then switches the stored unit to KM and restarts the same activity so it
 * reads the preference again. Finally it drops the board and checks the disconnect dialog and the
 * zeroed readouts. The second test records the board's write count, clicks the power button twice,
 * and compares only the frames written after that mark.
 */
package com.lantador.airride.core;

import static com.lantador.airride.core.BleKit.idle;
import static com.lantador.airride.core.BleKit.image;
import static com.lantador.airride.core.BleKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.standin.StandInBoard;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Vehicle tab's dashboard and its power button. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void boardFramesShowInMphAndKmhAndADropResetsTheDashboard() {
        StandInBoard board = StandInBoard.attach();
        ActivityController<MainActivity> main = BleKit.unlockedMain(board);
        board.ride(18);
        // At 18 km/h, 20000 ms covers 18 * 20 / 3600 = 0.1 km, which is the trip value asserted
        // below in both units.
        idle(20000);   // 0.1 km of trip
        board.ride(8);
        // The idle lets the ride(8) frame reach the views, so the speed asserts see 8 km/h rather
        // than 18.
        idle(1500);
        MainActivity a = main.get();
        assertEquals("80%", text(a, R.id.tv_dianliang));
        assertEquals(R.mipmap.dianliang_80, image(a, R.id.iv_dianliang));
        assertEquals("mph", text(a, R.id.speed_danwei));
        // 8 km/h divided by about 1.609 is 4.97 mph, which shows as 5.0 with one decimal.
        assertEquals("5.0", text(a, R.id.speed_value));                 // 8 km/h
        assertEquals(R.mipmap.speed_mi_30, image(a, R.id.sudu_zhizhen));
        assertEquals("0.1", text(a, R.id.dangtian_licheng));            // 0.1 km trip
        // The same conversion applies to the odometer: 123.5 km / 1.609 ≈ 76.74, which shows as
        // 76.7.
        assertEquals("76.7", text(a, R.id.leiji_licheng));              // 123.5 km odometer
        assertTrue(a.findViewById(R.id.vehicle_mode2_lights).isSelected());    // F7: light on
        assertFalse(a.findViewById(R.id.vehicle_kaiguan).isSelected());        // F6: power off
        assertFalse(a.findViewById(R.id.vehicle_mode2_control).isSelected());  // F4: no assist

        // commit() writes synchronously, so the restart below already reads KM.
        MyApplication.preferences.edit().putString(Constants.PREFERENCES_UNIT_STATE, "KM").commit();
        // The activity is stopped and restarted rather than rebuilt, so `a` still refers to the
        // live activity whose views are checked after the unit change.
        main.pause().stop();
        main.restart().resume();
        idle(1500);
        assertEquals("kmh", text(a, R.id.speed_danwei));
        assertEquals("8.0", text(a, R.id.speed_value));
        assertEquals(R.mipmap.speed_mi_24, image(a, R.id.sudu_zhizhen));
        assertEquals("0.1", text(a, R.id.dangtian_licheng));
        assertEquals("123.5", text(a, R.id.leiji_licheng));

        board.drop();
        // A short idle is enough for the disconnect to clear the readouts and raise the dialog.
        idle(100);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("The AIR RIDE board is disconnected.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0.0", text(a, R.id.speed_value));
        assertEquals("0%", text(a, R.id.tv_dianliang));
        assertEquals(R.mipmap.speed_mi_0, image(a, R.id.sudu_zhizhen));
        assertFalse(a.findViewById(R.id.vehicle_mode2_lights).isSelected());
    }

    @Test
    public void powerButtonSendsOnThenOffAndTheBoardsF6ShowsIt() {
        StandInBoard board = StandInBoard.attach();
        View power = BleKit.unlockedMain(board).get().findViewById(R.id.vehicle_kaiguan);
        // Writes made while unlocking are excluded, so since() returns only what the two clicks
        // send.
        int from = board.getWrites().size();
        power.performClick();
        idle(500);
        assertTrue(power.isSelected());
        BleKit.notify(BluetoothCore.hexToBytes("AAF4000014BB"));   // F4 alone: assist off
        power.performClick();
        idle(500);
        assertFalse(power.isSelected());
        // The order matters: the first click writes the on frame and the second writes the off
        // frame.
        assertEquals(java.util.Arrays.asList("AA0F010BBB", "AA0F000CBB"), BleKit.since(board, from));
    }
}
