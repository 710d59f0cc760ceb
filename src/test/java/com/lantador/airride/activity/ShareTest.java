package com.lantador.airride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lantador.airride.R;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The More tab's Share dialog hands the app's text on to Android. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** The text (a link may follow it), as the body, SMS body or share text of the intent or of the chooser's target. */
    private static String textOf(Intent intent) {
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            return textOf(target);
        }
        String sms = intent.getStringExtra("sms_body");
        return sms != null ? sms : intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps the dialog's button and returns the started intent that carries the text, if any. */
    private static Intent tap(MainActivity main, AlertDialog dialog, int button, String text) {
        dialog.findViewById(button).performClick();
        Intent carrying = null;
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            String shared = textOf(next);
            if (shared != null && shared.startsWith(text)) {
                carrying = next;
            }
        }
        assertTrue("button " + button + " shared nothing", carrying != null);
        return carrying;
    }

    @Test
    public void eachButtonHandsTheTextOnAndCancelCloses() {
        MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, 2));
        String text = main.getString(R.string.share_text);
        main.findViewById(R.id.more_share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        Intent mail = tap(main, dialog, R.id.share_mail, text);
        assertEquals("AIR RIDE APP", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(tap(main, dialog, R.id.share_message, text).getDataString().startsWith("sms"));
        tap(main, dialog, R.id.share_twitter, text);
        tap(main, dialog, R.id.share_facebook, text);

        dialog.findViewById(R.id.share_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
