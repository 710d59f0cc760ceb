/*
 * Tests LoginRegisterActivity and ForgotPasswordActivity. logInWith builds a new login screen,
 * types an email and password and taps login. nextStarted then waits until the server's answer,
 * which arrives on other threads, leads to the next screen. The tests check what lands in the
 * preferences, the downloaded portrait, the choice between ConnectActivity and MainActivity, the
 * error toasts, skip, and the mail intent of forgot password.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lantador.airride.R;
import com.lantador.airride.activity.ConnectActivity;
import com.lantador.airride.activity.ForgotPasswordActivity;
import com.lantador.airride.activity.LoginRegisterActivity;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.standin.StandInServer;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Log in, and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTesting {

    /**
     * Returns right after the tap, so any result that depends on the server has to be awaited by
     * the caller.
     */
    private LoginRegisterActivity logInWith(String email, String password) {
        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(screen, R.id.login_email, email);
        type(screen, R.id.login_pwd, password);
        screen.findViewById(R.id.login__register_login).performClick();
        return screen;
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void logInStoresTheServerUserAndItsDownloadedPortraitThenConnect() throws Exception {
        server.addUser("ann@example.com", "secret", "Ann");
        String picked = picture("portrait.png", Color.GREEN, 7, 5);
        // The server serves the picked file's bytes as the user's portrait, so the test can check
        // that the login saves an identical image.
        server.setPortrait("ann@example.com", "portrait.png", Files.readAllBytes(Paths.get(picked)));

        LoginRegisterActivity screen = logInWith("ann@example.com", "secret");
        // the server's addresses are http://, which a phone allows only when the app says so
        assertTrue((screen.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
        assertEquals(ConnectActivity.class.getName(), started(nextStarted(screen)));
        // The login screen finishes itself once it has started ConnectActivity.
        assertTrue(screen.isFinishing());
        assertEquals("ann@example.com", preferences.getString(Constants.PREFERENCES_NAME, ""));
        assertEquals("secret", preferences.getString(Constants.PREFERENCES_PASSWORD, ""));
        assertEquals("Ann", preferences.getString(Constants.PREFERENCES_FIRST_NAME, ""));
        assertEquals("no", preferences.getString(Constants.PREFERENCES_FACEBOOK, ""));
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
        // The path is read from the preferences, so this fails if no portrait was saved; sameAs
        // then compares size and pixels with the picked file.
        Bitmap saved = BitmapFactory.decodeFile(preferences.getString(Constants.PREFENCES_PICTURE_PATH, ""));
        assertTrue(saved.sameAs(BitmapFactory.decodeFile(picked)));
    }

    @Test
    public void logInGoesOnWhenThePortraitDownloadFails() {
        server.addUser("cy@example.com", "secret", "Cy");
        server.setPortrait("cy@example.com", "cy.png", new byte[]{1});
        LoginRegisterActivity screen = logInWith("cy@example.com", "secret");
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:1"); // the portrait's host can't be reached
        // The login must still reach ConnectActivity, so a portrait download that fails does not
        // stop it.
        assertEquals(ConnectActivity.class.getName(), started(nextStarted(screen)));
    }

    @Test
    public void emptyFieldsWrongPasswordAndSkipAndMainOnceABoardWasConnected() {
        server.addUser("bob@example.com", "secret", "Bob");
        logInWith("bob@example.com", "");
        // Checked without waiting, so the empty-field message comes from the screen itself before
        // any request is made.
        assertEquals(RuntimeString(R.string.login_email_pwd_empty), ShadowToast.getTextOfLatestToast());
        logInWith("bob@example.com", "wrong");
        // The server is what refuses the wrong password, so the toast appears only after its
        // answer is handled on the main looper.
        waitFor(() -> RuntimeString(R.string.login_email_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));

        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        screen.findViewById(R.id.skip).performClick();
        // Skip starts ConnectActivity at once, with no server call, and leaves the user logged
        // out.
        assertEquals(ConnectActivity.class.getName(), started(shadowOf(screen).getNextStartedActivity()));
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));

        // With PREFERENCES_FIRST_CONNECT false, the same successful login goes to MainActivity
        // instead of ConnectActivity.
        preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_CONNECT, false).commit();
        screen = logInWith("bob@example.com", "secret");
        assertEquals(MainActivity.class.getName(), started(nextStarted(screen)));
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
    }

    @Test
    public void forgotPasswordSendOpensTheMailApp() {
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        login.findViewById(R.id.login__register_forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), started(next));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        forgot.findViewById(R.id.send_email).performClick();
        Intent mail = shadowOf(forgot).getNextStartedActivity();
        // The send button hands off to a mail app through an ACTION_SENDTO intent with a mailto:
        // address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@carshare.example", mail.getDataString());
    }

    /**
     * Resolves a string through the application, because the first two attempts keep no screen to
     * call getString on.
     */
    private static String RuntimeString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
