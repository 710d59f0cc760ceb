package com.lantador.airride.core;

import static com.lantador.airride.core.BleKit.idle;
import static com.lantador.airride.core.BleKit.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.standin.StandInBoard;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Unlocking a board, and the retry counter of the password dialog. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    @Test
    public void newBoardIsPickedUnlockedStoredAndUnlocksByItselfNextStart() {
        StandInBoard board = StandInBoard.attach();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The Bluetooth button is expected to start DiscoverActivity; its intent is reused to
        // build that screen.
        main.get().findViewById(R.id.bluetooth).performClick();
        Intent discover = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), discover.getComponent().getClassName());
        main.pause().stop();
        ActivityController<DiscoverActivity> list = Robolectric.buildActivity(DiscoverActivity.class, discover).setup();
        // Advertising after the list is set up lets the running scan add exactly one row.
        board.advertise();
        idle(100);
        ListView rows = list.get().findViewById(R.id.discover_list);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row whose name and address are read.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("AIR RIDE", ((TextView) row.findViewById(R.id.discover_item_name)).getText().toString());
        assertEquals(board.getAddress(), ((TextView) row.findViewById(R.id.discover_item_address)).getText().toString());

        // Picking the row starts MainActivity and finishes the list.
        shadowOf(rows).performItemClick(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.get().isFinishing());
        SharedPreferences preferences = MyApplication.preferences;
        // The default true means a missing key would also fail this check; the pick must have
        // stored false.
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_FIRST_CONNECT, true));
        list.pause().stop().destroy();
        // Resuming main is what starts the connection and the password exchange checked below.
        main.restart().resume();
        idle(1000);
        // the board refuses the empty stored code, then a wrong one: dialog and toast each time
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type("000000");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        type(board.getPassword());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertTrue(board.isUnlocked());
        // The board's address joins the stored device set, and its code is stored under the
        // address as key.
        assertTrue(preferences.getStringSet(Constants.PREFERENCES_DEVICE, null).contains(board.getAddress()));
        assertEquals(board.getPassword(), preferences.getString(board.getAddress(), null));

        // next start: the scan meets the stored board, the core connects it, the stored code unlocks it
        main.pause().stop().destroy();
        board.drop();
        board = StandInBoard.attach();
        // The number of dialogs is recorded so the equality below fails if the automatic unlock
        // opens any dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        board.advertise();
        idle(2000);
        assertTrue(board.isUnlocked());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A stored board whose code changed: three automatic tries, one dialog, the fourth wrong forgets it. */
    @Test
    public void fourthWrongPasswordForgetsTheBoardAndDisconnects() throws Exception {
        StandInBoard board = StandInBoard.attach();
        board.remember();
        // The stored code for this address is deliberately one the board refuses.
        MyApplication.preferences.edit().putString(board.getAddress(), "111111").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        board.advertise();
        idle(2000);
        // since(board, 0) counts all writes, and exactly three of them must carry the stored code
        // before the dialog takes over.
        assertEquals(3, BleKit.since(board, 0).stream().filter("CODE=111111"::equals).count());
        // After the automatic tries only one dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        type("222222");
        assertEquals("Wrong password entered too many times: disconnected", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.preferences.getStringSet(Constants.PREFERENCES_DEVICE, null).contains(board.getAddress()));
        // and on disk, for the next start
        File saved = new File(RuntimeEnvironment.getApplication().getDataDir(),
                "shared_prefs/" + Constants.PREFERENCES_PREFENCE_NAME + ".xml");
        // It checks that no <string> element in the set holds the board's address.
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains("<string>" + board.getAddress() + "<"));
        assertFalse(board.isConnected());
        // The shared core singleton must report Disconnected, not just the board.
        assertEquals(BluetoothCore.BluetoothState.Disconnected, BluetoothCore.getInstance().getBluetoothState());
    }

    /** Back from the background, the Vehicle tab scans again every second: it finds the board. */
    @Test
    public void scanStartsAgainWhenTheAppComesBack() throws Exception {
        StandInBoard board = StandInBoard.attach();
        board.remember();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        // Stopping the scan while main is in the background means the board can only be found if
        // resuming starts a new one.
        BluetoothCore.getInstance().stopScan();   // as a connect from the Discover screen does
        main.restart().resume();
        // idle() only runs the main looper, so a real sleep gives the timer thread time to start
        // scanning.
        Thread.sleep(300);   // the scan timer runs on its own thread
        idle(100);
        board.advertise();
        idle(2000);
        assertTrue(board.isUnlocked());
    }

    @Test
    public void emptyPasswordAsksForOneAndDisconnects() {
        StandInBoard board = StandInBoard.attach();
        board.remember();
        // A refused stored code makes the password dialog appear once the board is advertised.
        MyApplication.preferences.edit().putString(board.getAddress(), "111111").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        board.advertise();
        idle(2000);
        // Submitting an empty entry must give the prompt toast and end the connection rather than
        // send anything.
        type("");
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());
        assertFalse(board.isConnected());
    }
}
