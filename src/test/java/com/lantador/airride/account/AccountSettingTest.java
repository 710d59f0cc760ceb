/*
 * Checks that MainActivity's More tab and AccountSettingActivity show the name, email and photo
 * that are stored in the preferences, and that log out clears them. The second test pauses and
 * resumes MainActivity around a login to check that the tab refreshes on resume.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.lantador.airride.R;
import com.lantador.airride.activity.AccountSettingActivity;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Account screen and More's name and photo; log out (Facebook: FacebookTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest extends AccountTesting {

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountShowsNameEmailAndPhotoAndLogOutClearsTheLogin() throws Exception {
        logIn("gil@example.com", "secret", "Gil");
        String path = picture("gil.png", Color.YELLOW, 4, 6);
        // commit writes synchronously, so the activities built next read this path.
        preferences.edit().putString(Constants.PREFENCES_PICTURE_PATH, path).commit();

        // MainActivity gets the same PREFENCES_PERSONAL_MODE extra as in the other More-tab tests,
        // which puts more_name and more_touxiang in its layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, 2)).setup().get();
        assertEquals("Gil", text(main, R.id.more_name));
        assertTrue(showsPicture(main, R.id.more_touxiang, path));

        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals("Gil", text(account, R.id.account_setting_me_name));
        assertEquals("gil@example.com", text(account, R.id.account_setting_me_email));
        assertTrue(showsPicture(account, R.id.account_setting_me_account, path));

        // The tap clears the login flag and the picture path, finishes the screen and empties the
        // shown name at once, with no waiting on other threads.
        account.findViewById(R.id.account_setting_me_logout).performClick();
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
        assertEquals("", preferences.getString(Constants.PREFENCES_PICTURE_PATH, ""));
        assertTrue(account.isFinishing());
        assertEquals("", text(account, R.id.account_setting_me_name));
    }

    @Test
    public void moreTabShowsTheNameOfALogInMadeWhileItWasCovered() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, 2)).setup();
        // The login is written while the activity is paused, so the name can only appear if the
        // tab reads the preferences again on resume, not just at creation.
        main.pause();
        logIn("hal@example.com", "secret", "Hal");
        main.resume();
        assertEquals("Hal", text(main.get(), R.id.more_name));
    }
}
