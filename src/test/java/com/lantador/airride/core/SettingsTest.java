/*
 * Unlocks the board from MainActivity, follows the Setting button's intent, and builds
 * SettingActivity from that intent. It then walks the screen: the frames written on opening and
 * the bars the board's reply moves; the unit toggles; the three mode radios; each bar confirmed
 * through its dialog; the sleep-time list; and renaming and the password change. Write checks use
 * a write-count mark with since(). Some use exact lists and some use containsAll, where other
 * frames may be sent alongside.
 */
package com.lantador.airride.core;

import static com.lantador.airride.core.BleKit.idle;
import static com.lantador.airride.core.BleKit.since;
import static com.lantador.airride.core.BleKit.text;
import static com.lantador.airride.core.BleKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.activity.SettingActivity;
import com.lantador.airride.standin.StandInBoard;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The Setting screen writes each setting and follows the board's F6 and FA frames. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInBoard board;
    private SettingActivity setting;

    /** Releases the bar at this progress and confirms: returns what the confirm dialog showed. */
    private String confirm(int bar, int progress, String written) {
        SeekBar seekBar = setting.findViewById(bar);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The dialog is expected to be the one opened by the release just above, since it is the
        // latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = ((TextView) dialog.findViewById(R.id.tv_speed_value)).getText().toString();
        int from = board.getWrites().size();
        dialog.findViewById(R.id.blt_set_ok_fix).performClick();
        idle(500);
        assertEquals(Arrays.asList(written), since(board, from));
        assertEquals(progress, seekBar.getProgress());
        return shown;
    }

    /**
     * Reads a bar's progress, to check where the board's frames or a mode choice moved it.
     */
    private int bar(int id) {
        return ((SeekBar) setting.findViewById(id)).getProgress();
    }

    @Test
    public void eachSettingIsWrittenAndTheBoardsFramesMoveTheControls() {
        board = StandInBoard.attach();
        ActivityController<MainActivity> main = BleKit.unlockedMain(board);
        main.get().findViewById(R.id.setting).performClick();
        // The activity is built from the recorded intent, so it gets whatever extras MainActivity
        // put on it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        // The mark is taken before the activity is built, so the frames written while opening are
        // counted.
        int from = board.getWrites().size();
        setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle(1000);
        // the stored mode (beginner) is written on opening; the board's F6 moves the three bars
        assertEquals(Arrays.asList("AA6F0809BB", "AA5F0109BB", "AA7F0307BB"),
                since(board, from).stream().distinct().collect(Collectors.toList()));
        assertEquals(2, bar(R.id.setting_seekbar_sudu));
        assertEquals(1, bar(R.id.setting_seekbar_force));
        assertEquals(2, bar(R.id.setting_seekbar_steering));

        // The unit choice is stored at once and also rescales the speed bar: its max is 12 under
        // KM and 8 under Mile.
        setting.findViewById(R.id.setting_km).performClick();
        assertEquals("KM", MyApplication.preferences.getString(Constants.PREFERENCES_UNIT_STATE, null));
        assertEquals(12, ((SeekBar) setting.findViewById(R.id.setting_seekbar_sudu)).getMax());
        setting.findViewById(R.id.setting_mile).performClick();
        assertEquals("Mile", MyApplication.preferences.getString(Constants.PREFERENCES_UNIT_STATE, null));
        assertEquals(8, ((SeekBar) setting.findViewById(R.id.setting_seekbar_sudu)).getMax());

        from = board.getWrites().size();
        setting.findViewById(R.id.radio_inter).performClick();
        idle(1000);
        // containsAll is used because other frames may go out with a mode change; the three bars
        // must still land on the mode's values.
        assertTrue(since(board, from).containsAll(Arrays.asList("AA6F0A08BB", "AA5F0409BB", "AA7F0607BB")));
        assertEquals("intermediate", MyApplication.preferences.getString(Constants.PREFERENCE_MODE_SELECT, null));
        assertEquals(4, bar(R.id.setting_seekbar_sudu));
        assertEquals(4, bar(R.id.setting_seekbar_force));
        assertEquals(5, bar(R.id.setting_seekbar_steering));
        from = board.getWrites().size();
        setting.findViewById(R.id.radio_advanced).performClick();
        idle(1000);
        assertTrue(since(board, from).containsAll(Arrays.asList("AA6F0E07BB", "AA5F0608BB", "AA7F0A07BB")));
        from = board.getWrites().size();
        setting.findViewById(R.id.radio_beginner).performClick();
        idle(1000);
        assertTrue(since(board, from).containsAll(Arrays.asList("AA6F0809BB", "AA5F0109BB", "AA7F0307BB")));

        // The speed dialog shows a unit label while the force and steering dialogs show bare
        // numbers. Steering progress 8 shows "9", while force progress 5 shows "5".
        assertEquals("10 mph", confirm(R.id.setting_seekbar_sudu, 6, "AA6F0C08BB"));
        assertEquals("5", confirm(R.id.setting_seekbar_force, 5, "AA5F0508BB"));
        assertEquals("9", confirm(R.id.setting_seekbar_steering, 8, "AA7F0907BB"));

        // sleep time: 60 minutes, then the board's FA preselects it
        setting.findViewById(R.id.setting_shut_time).performClick();
        AlertDialog sleep = ShadowAlertDialog.getLatestAlertDialog();
        // The first opening has item 0 checked.
        assertEquals(0, sleep.getListView().getCheckedItemPosition());
        shadowOf(sleep).clickOnItem(2);
        from = board.getWrites().size();
        // The write check sits after the item tap and before OK, so only the OK click's frame is
        // counted.
        sleep.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Arrays.asList("AABF3C05BB"), since(board, from));
        setting.findViewById(R.id.setting_shut_time).performClick();
        sleep = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening has item 2 checked, the time sent just before.
        assertEquals(2, sleep.getListView().getCheckedItemPosition());
        shadowOf(sleep).clickOnItem(4);
        // An item is tapped and then the dialog is cancelled, which sets up the check that
        // follows.
        sleep.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // OK without a tap sends the preselected time, not the one tapped in a cancelled dialog
        setting.findViewById(R.id.setting_shut_time).performClick();
        from = board.getWrites().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Arrays.asList("AABF3C05BB"), since(board, from));

        // The text reply goes through the same notify path as binary frames, passed as its raw
        // bytes.
        BleKit.notify("CODE_OK".getBytes());   // the board confirms the link: renaming is open
        setting.findViewById(R.id.change_name).performClick();
        // Toasts are reset first, so the count covers only the rename.
        ShadowToast.reset();
        type("Blue");
        assertEquals("Blue", board.getName());
        assertEquals(2, ShadowToast.shownToastCount());   // on writing, and on SETNAMEOK
        assertEquals("Board renamed", ShadowToast.getTextOfLatestToast());

        idle(1000);   // a text reply clears isConnect until the board's next status frame
        from = board.getWrites().size();
        setting.findViewById(R.id.chang_pwd).performClick();
        idle(100);
        type("654321");
        // Two RC writes come before the SC+ write that carries the new code.
        assertEquals(Arrays.asList("RC", "RC", "SC+654321"), since(board, from));
        assertEquals("654321", board.getPassword());
        assertEquals("Board password changed", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.chang_pwd).performClick();
        idle(100);
        type("6543210");   // seven digits: refused, nothing sent
        assertEquals("654321", board.getPassword());
    }
}
