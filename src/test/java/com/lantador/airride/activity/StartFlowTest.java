/*
 * Covers the first screens. routeAfterFade runs LauncherActivity and returns the intent it fires
 * once its fade ends. The routing test then changes the first-launch and first-connect preferences
 * between three runs. The introduction test checks that its start button stores both flags and
 * opens login. The connect test swipes the plate flipper with synthetic touches, then checks the
 * connect button and the two tab buttons, following each tab intent into MainActivity.
 */
package com.lantador.airride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.core.DiscoverActivity;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: splash routing, the first-launch introduction, the connect screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Starts the splash: nothing is opened before its fade runs; Robolectric's frames then advance
     * the clock through the whole 3 s fade, at whose end the splash opens the next screen.
     */
    private static Intent routeAfterFade() {
        // Only create and start run, so the fade has not begun and nothing may be started yet.
        ActivityController<LauncherActivity> launcher =
                Robolectric.buildActivity(LauncherActivity.class).create().start();
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        long start = SystemClock.uptimeMillis();
        // postCreate, resume and visible attach the window. The idle then advances Robolectric's
        // clock frame by frame until the posted fade work is done.
        launcher.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        long fade = SystemClock.uptimeMillis() - start;
        // The fade must take at least 3000 ms. The 500 ms of slack allows for frame rounding.
        assertTrue("fade " + fade + " ms", fade >= 3000 && fade < 3500);
        assertTrue(launcher.get().isFinishing());
        return next;
    }

    @Test
    public void splashRoutesByTheStoredFlags() {
        // With every preference cleared, the splash routes to the first-launch introduction.
        MyApplication.preferences.edit().clear().commit();
        assertEquals(WelcomeIntroductionActivity.class.getName(),
                routeAfterFade().getComponent().getClassName());

        // Past the first launch but before the first connect, the splash routes to
        // ConnectActivity.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, false)
                .putBoolean(Constants.PREFERENCES_FIRST_CONNECT, true).commit();
        assertEquals(ConnectActivity.class.getName(), routeAfterFade().getComponent().getClassName());

        // Once both flags are false, the splash goes straight to MainActivity.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_CONNECT, false).commit();
        assertEquals(MainActivity.class.getName(), routeAfterFade().getComponent().getClassName());
    }

    @Test
    public void introductionStoresTheFlagsAndOpensLogin() {
        WelcomeIntroductionActivity intro =
                Robolectric.buildActivity(WelcomeIntroductionActivity.class).setup().get();
        intro.findViewById(R.id.welcome_start).performClick();
        // The getBoolean defaults are the opposite of the expected values, so each assertion
        // passes only if the flag was actually written.
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_LAUNCHING, true));
        assertTrue(MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_CONNECT, false));
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    private static void swipe(ConnectActivity connect, float fromX, float toX) {
        // Both events share down time t, and the up event is 100 ms later and 300 px away
        // horizontally, which makes a quick horizontal swipe.
        long t = SystemClock.uptimeMillis();
        android.view.View flipper = connect.findViewById(R.id.viewFlipper);
        // y stays at 50 and the meta state is 0, so only the x movement differs between the two
        // events.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void connectScreenSwipesPlatesAndOpensTabsAndDiscover() {
        ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        TextView plate = connect.findViewById(R.id.connect_car);
        // A right-to-left swipe (400 to 100) shows the next plate, and the reverse swipe goes back
        // to the previous one.
        swipe(connect, 400, 100);
        assertEquals("SBW777SG", plate.getText().toString());
        swipe(connect, 100, 400);
        assertEquals("SBW666SG", plate.getText().toString());

        connect.findViewById(R.id.connect).performClick();
        assertEquals(DiscoverActivity.class.getName(),
                shadowOf(connect).getNextStartedActivity().getComponent().getClassName());

        // A tab button finishes the connect screen and starts MainActivity, whose intent carries
        // the tab to open.
        connect.findViewById(R.id.main_bottom_sport).performClick();
        Intent sport = shadowOf(connect).getNextStartedActivity();
        assertTrue(connect.isFinishing());
        MainActivityTest.assertShownTab(MainActivityTest.launch(sport), SportFragment.class);

        // A fresh ConnectActivity is needed because the first one is already finishing.
        ConnectActivity again = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        again.findViewById(R.id.main_bottom_more).performClick();
        MainActivityTest.assertShownTab(
                MainActivityTest.launch(shadowOf(again).getNextStartedActivity()), MoreFragment.class);
    }
}
