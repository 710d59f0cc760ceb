/*
 * Tests Facebook login on LoginRegisterActivity and log out on AccountSettingActivity. signIn taps
 * the Facebook button and builds the FacebookActivity it started for a result. It types a name and
 * email, taps OK or Back, and delivers that result to the login screen. The tests check the cancel
 * toast, the user the server creates, the preferences, the access token, and the portrait download
 * and its removal at log out.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.lantador.airride.R;
import com.lantador.airride.activity.AccountSettingActivity;
import com.lantador.airride.activity.ConnectActivity;
import com.lantador.airride.activity.LoginRegisterActivity;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Log in with Facebook (and log out of that account, which forgets its photo). */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AccountTesting {

    /** Taps the Facebook button, fills the sign-in screen and taps OK or Back. */
    private static void signIn(LoginRegisterActivity login, String name, String email, boolean ok) {
        login.findViewById(R.id.login__register_facebook_login).performClick();
        IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Removes the same start from the plain started queue, so later nextStarted calls see only
        // what the login screen starts afterwards.
        shadowOf(login).getNextStartedActivity();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        type(screen, FacebookActivity.ID_NAME, name);
        type(screen, FacebookActivity.ID_EMAIL, email);
        screen.findViewById(ok ? FacebookActivity.ID_OK : FacebookActivity.ID_BACK).performClick();
        shadowOf(login).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void facebookSignInCreatesTheServerUserStoresItAndGoesOnThenLogOutForgetsIt() {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Back comes first: the login screen shows the cancel toast and the server has no user for
        // that email.
        signIn(login, "Carl Fox", "carl@example.com", false);
        assertEquals("facebook_account_oauth_Cancel", ShadowToast.getTextOfLatestToast());
        assertNull(server.user("carl@example.com"));

        signIn(login, "Carl Fox", "carl@example.com", true);
        // nextStarted waits until the login, finished on other threads, starts the next screen, so
        // the server and preference checks after it see the result.
        assertEquals(ConnectActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The first name the server stores is the first word of the full name typed.
        assertEquals("Carl", server.user("carl@example.com").get("first name"));
        assertFalse(server.user("carl@example.com").get("Facebook ID").isEmpty());
        assertEquals("carl@example.com", preferences.getString(Constants.PREFERENCES_NAME, ""));
        assertEquals("Carl", preferences.getString(Constants.PREFERENCES_FIRST_NAME, ""));
        assertEquals("yes", preferences.getString(Constants.PREFERENCES_FACEBOOK, ""));
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));

        logOut();
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
        assertEquals("no", preferences.getString(Constants.PREFERENCES_FACEBOOK, ""));
        // Log out also clears the SDK's current access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookSignInDownloadsAndShowsTheAccountsPhotoAndLogOutForgetsIt() throws Exception {
        signIn(Robolectric.buildActivity(LoginRegisterActivity.class).setup().get(), "Dan Fox", "dan@example.com", true);
        // The first sign-in is not followed by nextStarted, so the test waits for the server's
        // user before giving it a portrait.
        waitFor(() -> server.user("dan@example.com") != null);
        String picked = picture("dan.png", Color.BLUE, 3, 5);
        server.setPortrait("dan@example.com", "dan.png", Files.readAllBytes(Paths.get(picked)));
        // Logging out between the two sign-ins makes the second one the sign-in that downloads the
        // portrait.
        logOut();

        signIn(Robolectric.buildActivity(LoginRegisterActivity.class).setup().get(), "Dan Fox", "dan@example.com", true);
        // The download finishes on another thread; a non-empty picture path in the preferences
        // marks that it is done.
        waitFor(() -> !preferences.getString(Constants.PREFENCES_PICTURE_PATH, "").isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, 2)).setup().get();
        assertTrue(showsPicture(main, R.id.more_touxiang, picked));

        logOut();
        // Logging out of the Facebook account also forgets the downloaded photo's path.
        assertEquals("", preferences.getString(Constants.PREFENCES_PICTURE_PATH, ""));
    }

    /**
     * Builds a fresh AccountSettingActivity each time and checks that it finishes after the tap.
     */
    private static void logOut() {
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        account.findViewById(R.id.account_setting_me_logout).performClick();
        assertTrue(account.isFinishing());
    }
}
