package com.lantador.airride.core;

import static com.lantador.airride.core.BleKit.idle;
import static com.lantador.airride.core.BleKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lantador.airride.R;
import com.lantador.airride.activity.CheckInfoActivity;
import com.lantador.airride.activity.SystemInfoActivity;
import com.lantador.airride.standin.StandInBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** System info shows the board's versions; self-check shows OK or Fault per line. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void systemInfoAndSelfCheckShowWhatTheBoardReports() {
        StandInBoard board = StandInBoard.attach();
        // fault(3) is the third check line, which is index 2 in the zero-based loop below.
        board.fault(3);
        // Main is stopped so the info screens, not the dashboard, are the ones in front while they
        // talk to the board.
        BleKit.unlockedMain(board).pause().stop();

        ActivityController<SystemInfoActivity> info = Robolectric.buildActivity(SystemInfoActivity.class).setup();
        idle(500);
        assertEquals("1.2", text(info.get(), R.id.setting_system_info_hard));
        assertEquals("3.5", text(info.get(), R.id.setting_system_info_soft));
        // The info screen is fully destroyed before the self-check screen is built, so the two
        // never run at once.
        info.pause().stop().destroy();

        CheckInfoActivity check = Robolectric.buildActivity(CheckInfoActivity.class).setup().get();
        idle(500);
        int[] lines = {R.id.resul1, R.id.resul2, R.id.resul3, R.id.resul4, R.id.resul5,
                R.id.resul6, R.id.resul7, R.id.resul8, R.id.resul9, R.id.resul10};
        for (int i = 0; i < lines.length; i++) {
            assertEquals(i == 2 ? "Fault" : "OK", text(check, lines[i]));
        }
        // 0xFFFF0000 is opaque red in ARGB, so the faulted line differs from the OK lines in
        // colour as well as in text.
        assertEquals(0xFFFF0000, ((TextView) check.findViewById(R.id.resul3)).getCurrentTextColor());
        // containsAll checks only that these requests were sent, in any order and with any
        // repeats.
        assertTrue(board.getWrites().containsAll(java.util.Arrays.asList(
                "AA9F0109BB", "AA9F000ABB", "AA8F010ABB")));
    }
}
