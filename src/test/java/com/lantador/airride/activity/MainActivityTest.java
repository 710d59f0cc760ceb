/*
 * Checks MainActivity's bottom tabs under Robolectric. launch builds the activity and drains the
 * main looper, and assertShownTab checks that the container holds exactly one resumed fragment of
 * the expected type with the matching radio button checked. tap clicks a button, drains the looper
 * and reuses that check. The test walks Vehicle, Sport, More and back again, and checks both that
 * the tab it leaves stops being resumed and that a revisited tab gives back the very same fragment
 * instance.
 */
package com.lantador.airride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.lantador.airride.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs (personal_mode 1 and 2 come from ConnectActivity in StartFlowTest). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The other screen tests share this launcher. Idling the main looper runs work the activity
     * posted during setup, so the first tab's fragment is attached before any caller inspects it.
     */
    static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The tab's fragment is resumed and is the only fragment attached. */
    static Fragment assertShownTab(MainActivity main, Class<? extends Fragment> type) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(type, shown.getClass());
        assertTrue(shown.isResumed());
        // Exactly one fragment may be in the manager's list at a time, yet the walk expects the
        // same instances back later, so a tab that is left must drop out of the list without being
        // discarded.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        // Any type other than Sport or More maps to the vehicle button, so an unrelated fragment
        // class would be checked against the vehicle button.
        int button = type == SportFragment.class ? R.id.main_bottom_sport
                : type == MoreFragment.class ? R.id.main_bottom_more : R.id.main_bottom_vehicle;
        assertTrue(((RadioButton) main.findViewById(button)).isChecked());
        return shown;
    }

    private static Fragment tap(MainActivity main, int button, Class<? extends Fragment> type) {
        main.findViewById(button).performClick();
        // Without this idle the tab switch could still be pending when the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return assertShownTab(main, type);
    }

    @Test
    public void eachTabShowsItsFragmentCreatedOnce() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Fragment vehicle = assertShownTab(main, VehicleFragment.class);
        Fragment sport = tap(main, R.id.main_bottom_sport, SportFragment.class);
        assertFalse(vehicle.isResumed());
        Fragment more = tap(main, R.id.main_bottom_more, MoreFragment.class);
        assertFalse(sport.isResumed());
        // assertSame proves the vehicle fragment is reused rather than recreated on the second
        // visit. The same check is made for sport below.
        assertSame(vehicle, tap(main, R.id.main_bottom_vehicle, VehicleFragment.class));
        assertFalse(more.isResumed());
        assertSame(sport, tap(main, R.id.main_bottom_sport, SportFragment.class));
    }
}
