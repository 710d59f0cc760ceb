/*
 * Opens each page reachable from the More tab's rows and the Vehicle tab's Control button, and
 * checks what it shows and how it closes. open launches MainActivity on a chosen tab, clicks a
 * row, and builds whatever activity the click asked for. assertTitleAndBack reads a title view and
 * presses the page's own back view. The service test also follows the mail intent, the case where
 * no mail app exists, and both results of the phone permission request.
 */
package com.lantador.airride.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantador.airride.R;
import com.lantador.airride.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pages behind the More tab's rows and the Vehicle tab's Control button. */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

    /** Taps a row of a MainActivity tab and starts the activity it asks for. */
    private static Activity open(int tab, int row) {
        // The tab number goes in as the personal-mode extra. These tests use 2 for More and 0 for
        // Vehicle.
        MainActivity main = MainActivityTest.launch(new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, tab));
        main.findViewById(row).performClick();
        // Robolectric only records the intent, so the target is built here by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        try {
            // The component's class name is resolved reflectively. asSubclass throws a
            // ClassCastException if the target is not an Activity.
            return Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception turns an unknown component into a test failure.
            throw new AssertionError(e);
        }
    }

    private static void assertTitleAndBack(Activity page, int titleId, int backId, String title) {
        assertEquals(title, ((TextView) page.findViewById(titleId)).getText().toString());
        page.findViewById(backId).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void infoPagesAndControlOpenWithTitlesAndBackCloses() {
        int[] rows = {R.id.more_introduction, R.id.more_manual, R.id.more_problems, R.id.more_terms};
        String[] titles = {"Introduction", "User manual", "Common problems", "Terms of use"};
        for (int i = 0; i < rows.length; i++) {
            Activity page = open(2, rows[i]);
            // More than 100 characters shows that real body text was loaded, not an empty or short
            // placeholder.
            assertTrue(((TextView) page.findViewById(R.id.info_page_text)).getText().length() > 100);
            assertTitleAndBack(page, R.id.white_top_bar_title, R.id.white_top_bar_back, titles[i]);
        }
        // Control comes from the Vehicle tab and uses a different top bar, so its title and back
        // ids differ from the info pages.
        Activity control = open(0, R.id.vehicle_mode2_control);
        assertEquals(ControlActivity.class, control.getClass());
        assertTitleAndBack(control, R.id.top_action2_tv, R.id.top_action2_back, "Control");
    }

    @Test
    public void videosAndVersionPagesShowTheirContent() {
        Activity video = open(2, R.id.more_videos);
        WebView web = video.findViewById(R.id.webview);
        // Only the URL prefix is checked, so the page may load any video under that path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.youku.com/video/"));
        Activity version = open(2, R.id.more_version);
        assertEquals("HoverX V1.0", ((TextView) version.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void serviceMailsAndCallsWithThePhonePermission() {
        Activity service = open(2, R.id.more_service);
        service.findViewById(R.id.rl_email).performClick();
        Intent mail = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@carshare.example", mail.getDataString());

        service = open(2, R.id.more_service);
        // With checkActivities on, Robolectric throws when no activity resolves the intent. The
        // screen must absorb that and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no mail app
        service.findViewById(R.id.rl_email).performClick();
        assertFalse(service.isFinishing());
        // Turning the check back off lets the later call intent be recorded normally.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        service.findViewById(R.id.service_iv).performClick();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the permission request so the next poll sees only what the result handler starts.
        shadowOf(service).getNextStartedActivity(); // the system's permission dialog
        String[] call = {Manifest.permission.CALL_PHONE};
        // Request code 1 is delivered by hand. A denial must show the toast and start nothing.
        service.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(service).getNextStartedActivity());

        // The shadow is granted first so the app's permission state agrees with the granted result
        // passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        service.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550123456", dial.getDataString());
    }
}
