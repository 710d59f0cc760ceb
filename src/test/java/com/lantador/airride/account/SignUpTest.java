/*
 * Tests SignUpActivity. signUp builds a new screen, fills name, email and password and taps sign
 * up. Successful sign-ups and server refusals are awaited with nextStarted or waitFor, while the
 * screen's own input checks are read at once. The tests check the user the server stores, the
 * preferences written, the error toasts and where skip leads.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lantador.airride.R;
import com.lantador.airride.activity.ConnectActivity;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.activity.SignUpActivity;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign up. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AccountTesting {

    private SignUpActivity signUp(String name, String email, String password) {
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(screen, R.id.sign_edit_name, name);
        type(screen, R.id.sign_edit_email, email);
        type(screen, R.id.sign_edit_password, password);
        screen.findViewById(R.id.sign_up).performClick();
        return screen;
    }

    @Test
    public void signUpStoresTheUserOnTheServerAndInThePreferencesThenConnect() {
        SignUpActivity screen = signUp("Ann", "ann@example.com", "secret");
        // nextStarted waits until the server has answered and the next screen has started, so the
        // checks after it see the stored user.
        assertEquals(ConnectActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("secret", server.user("ann@example.com").get("password"));
        assertEquals("Ann", server.user("ann@example.com").get("first name"));
        assertEquals("ann@example.com", preferences.getString(Constants.PREFERENCES_NAME, ""));
        assertEquals("secret", preferences.getString(Constants.PREFERENCES_PASSWORD, ""));
        assertEquals("Ann", preferences.getString(Constants.PREFERENCES_FIRST_NAME, ""));
        assertEquals("no", preferences.getString(Constants.PREFERENCES_FACEBOOK, ""));
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
    }

    @Test
    public void emptyFieldBadEmailAndTakenEmailGiveTheirMessages() {
        SignUpActivity screen = signUp("Ann", "", "secret");
        assertEquals(screen.getString(R.string.sign_up_email_empty), ShadowToast.getTextOfLatestToast());
        // The malformed email is refused by the screen itself, so the server never gets a user
        // under it.
        screen = signUp("Ann", "ann.example.com", "secret");
        assertEquals(screen.getString(R.string.sign_up_email_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.user("ann.example.com"));

        server.addUser("bob@example.com", "first", "Bob");
        // Earlier toasts are cleared so that the wait below ends only on the toast produced by the
        // server's answer.
        ShadowToast.reset();
        screen = signUp("Robert", "bob@example.com", "second");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A literal rather than a string resource, because this text is the server's refusal
        // message.
        assertEquals("this email has already been registered", ShadowToast.getTextOfLatestToast());
        // The refused sign-up leaves the existing user's password unchanged, starts no screen and
        // does not log in.
        assertEquals("first", server.user("bob@example.com").get("password"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
    }

    @Test
    public void skipGoesOnToConnectOnTheFirstLaunchThenToMain() {
        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        screen.findViewById(R.id.skip).performClick();
        // While PREFERENCES_FIRST_CONNECT is unset, skip starts ConnectActivity straight away and
        // finishes the sign-up screen.
        assertEquals(ConnectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Once PREFERENCES_FIRST_CONNECT is false, skip goes to MainActivity instead, still
        // without logging in.
        preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_CONNECT, false).commit();
        screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        screen.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
    }
}
