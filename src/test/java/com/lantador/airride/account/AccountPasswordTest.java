/*
 * Tests the change-password screen against the StandInServer from AccountTesting. Each case writes
 * a login into the preferences, fills the three password fields of a new AccountPasswordActivity
 * and taps save. It then checks the toast, whether the screen finishes, and the password held by
 * the server and by the preferences.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantador.airride.R;
import com.lantador.airride.activity.AccountPasswordActivity;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest extends AccountTesting {

    /**
     * Builds a fresh screen on every call, so no field text carries over between attempts in one
     * test.
     */
    private AccountPasswordActivity save(String old, String password, String again) {
        AccountPasswordActivity screen = Robolectric.buildActivity(AccountPasswordActivity.class).setup().get();
        type(screen, R.id.edit_old_password, old);
        type(screen, R.id.edit_new_password, password);
        type(screen, R.id.edit_re_new_password, again);
        screen.findViewById(R.id.save).performClick();
        return screen;
    }

    @Test
    public void newPasswordGoesToTheServerAndThePreferences() {
        server.addUser("dan@example.com", "old-one", "Dan");
        logIn("dan@example.com", "old-one", "Dan");
        AccountPasswordActivity screen = save("old-one", "new-one", "new-one");
        // The server confirms the change on another thread, so the test idles until the screen
        // finishes instead of checking at once.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.password_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("new-one", server.user("dan@example.com").get("password"));
        assertEquals("new-one", preferences.getString(Constants.PREFERENCES_PASSWORD, ""));
        assertTrue(preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false));
    }

    @Test
    public void emptyWrongOldAndUnmatchedNewGiveTheirMessages() {
        server.addUser("dan@example.com", "old-one", "Dan");
        logIn("dan@example.com", "old-one", "Dan");
        // Pairs messages[i] with inputs[i]: for example, i = 1 types "wrong" as the old password
        // against the stored "old-one" and expects password_old_pwd_error.
        int[] messages = {R.string.password_pwd_empty, R.string.password_old_pwd_error, R.string.password_new_pwd_not_match};
        String[][] inputs = {{"old-one", "", "new-one"}, {"wrong", "new-one", "new-one"}, {"old-one", "new-one", "new-two"}};
        for (int i = 0; i < messages.length; i++) {
            AccountPasswordActivity screen = save(inputs[i][0], inputs[i][1], inputs[i][2]);
            // Read straight after the click with no waiting, so each of these three messages must
            // come from the screen's own checks before any server call.
            assertEquals(screen.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        }
        assertEquals("old-one", server.user("dan@example.com").get("password"));
        assertEquals("old-one", preferences.getString(Constants.PREFERENCES_PASSWORD, ""));
    }

    @Test
    public void changeTheServerRejectsIsNeitherStoredNorShownAsDone() {
        // The server holds a different password from the one logIn writes to the preferences, so
        // the screen's own check of the old password passes and only the server refuses.
        server.addUser("dan@example.com", "changed-elsewhere", "Dan");
        logIn("dan@example.com", "old-one", "Dan");
        AccountPasswordActivity screen = save("old-one", "new-one", "new-one");
        waitFor(() -> screen.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("old-one", preferences.getString(Constants.PREFERENCES_PASSWORD, ""));
    }
}
