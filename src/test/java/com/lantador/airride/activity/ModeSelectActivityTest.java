/*
 * Checks the driving-mode picker. The first test unlocks a StandInBoard through MainActivity and
 * opens ModeSelectActivity from the intent the Vehicle tab's Mode button starts. It then taps
 * intermediate and checks both the stored preference and the exact mode frames written to the
 * board. The second test seeds the stored mode, checks that its button starts checked, and checks
 * that the back button finishes the screen.
 */
package com.lantador.airride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.standin.StandInBoard;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Vehicle tab's Mode button, then intermediate, with a connected board. */
@RunWith(RobolectricTestRunner.class)
public class ModeSelectActivityTest {

    @Test
    public void intermediateIsStoredAndWritesItsThreeFrames() {
        StandInBoard board = StandInBoard.attach();
        board.remember();
        MainActivity main = MainActivityTest.launch(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        board.advertise();
        // Two seconds of looper time let the scan, connect and unlock finish before isUnlocked is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(board.isUnlocked());

        main.findViewById(R.id.vehicle_mode2_mode).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ModeSelectActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent but does not launch it, so the screen is built
        // from that intent and gets the extras MainActivity sent.
        ModeSelectActivity modes = Robolectric.buildActivity(ModeSelectActivity.class, next).setup().get();
        assertTrue(((RadioButton) modes.findViewById(R.id.mode_select_beginner)).isChecked());
        // Only writes made after this count are examined, so the unlock traffic is not part of the
        // check.
        int before = board.getWrites().size();
        modes.findViewById(R.id.mode_select_intermediate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Constants.PREFERENCE_MODE_INTERMEDIATE,
                MyApplication.preferences.getString(Constants.PREFERENCE_MODE_SELECT, ""));
        List<String> modeFrames = new ArrayList<>();
        for (String write : board.getWrites().subList(before, board.getWrites().size())) {
            // Keeps only frames that start with AA followed by 5, 6 or 7 and then F, dropping any
            // other traffic.
            if (write.matches("AA[567]F.*")) {
                modeFrames.add(write);
            }
        }
        // Order matters. Each frame follows BleKit.frame's count rule: for 6F0A, 6F has 2 zero
        // bits and 0A has 6, so the count byte is 08.
        assertEquals(Arrays.asList("AA6F0A08BB", "AA5F0409BB", "AA7F0607BB"), modeFrames);
    }

    @Test
    public void theStoredModeIsCheckedAndBackCloses() {
        StandInBoard.attach();
        // commit writes synchronously, so the preference is in place when the activity reads it
        // during setup.
        MyApplication.preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT,
                Constants.PREFERENCE_MODE_ADVANCED).commit();
        ModeSelectActivity modes = Robolectric.buildActivity(ModeSelectActivity.class).setup().get();
        assertTrue(((RadioButton) modes.findViewById(R.id.mode_select_advanced)).isChecked());
        modes.findViewById(R.id.white_top_bar_back).performClick();
        assertTrue(modes.isFinishing());
    }
}
