/*
 * Tests changing the profile photo from MainActivity's More tab and from AccountSettingActivity.
 * The host's tap starts ImageSelectorActivity for a result. pick builds that screen from the same
 * intent, taps the picture by its path and hands the result back, as the system would. The tests
 * then check the image view, the upload the server received, the saved picture path and, after a
 * new login, the downloaded copy; one test denies storage access to check the route for a user who
 * is not logged in.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lantador.airride.R;
import com.lantador.airride.activity.AccountSettingActivity;
import com.lantador.airride.activity.LoginRegisterActivity;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.utils.Constants;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Change photo, on the More tab or the Account screen. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhotoTest extends AccountTesting {

    /** Picks the image on the selector screen that the host opened, and hands the result back. */
    private static void pick(Activity host, String path) {
        // startActivityForResult is recorded both in the for-result queue and in the plain started
        // queue, so the next line removes the plain entry as well and a later nextStarted does not
        // see the selector.
        IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        // The selector's list tags each image view with its absolute file path, which is what
        // picture returns.
        selector.findViewById(ImageSelectorActivity.ID_LIST).findViewWithTag(path).performClick();
        // Delivers the selector's result code and intent to the host's onActivityResult.
        shadowOf(host).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void moreTabPhotoIsUploadedAndShownAndALaterLogInDownloadsIt() throws Exception {
        server.addUser("eve@example.com", "secret", "Eve");
        logIn("eve@example.com", "secret", "Eve");
        String path = picture("eve.png", Color.MAGENTA, 6, 4);
        Bitmap picked = BitmapFactory.decodeFile(path);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, 2)).setup().get();
        main.findViewById(R.id.more_touxiang).performClick();
        pick(main, path);
        // The photo is shown at once while the upload runs on another thread, which is why the
        // check below waits.
        assertTrue(showsPicture(main, R.id.more_touxiang, path));
        waitFor(() -> server.portrait("eve@example.com") != null);
        byte[] uploaded = server.portrait("eve@example.com");
        // The uploaded bytes are decoded first, so the comparison is on size and pixels rather
        // than on the file bytes.
        assertTrue(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).sameAs(picked));

        // Clearing the preferences drops both the login and the picture path, so the login that
        // follows has to fetch the portrait from the server.
        preferences.edit().clear().commit();
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        type(login, R.id.login_email, "eve@example.com");
        type(login, R.id.login_pwd, "secret");
        login.findViewById(R.id.login__register_login).performClick();
        nextStarted(login);
        String saved = preferences.getString(Constants.PREFENCES_PICTURE_PATH, "");
        // The downloaded portrait is saved to a new file instead of pointing at the picked one,
        // yet it has the same pixels.
        assertNotEquals(path, saved);
        assertTrue(BitmapFactory.decodeFile(saved).sameAs(picked));
    }

    @Test
    public void moreTabPhotoSendsALoggedOutUserToLogInOnceStorageIsGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // With read access denied, the photo tap asks for permission instead of opening the
        // selector.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra(Constants.PREFENCES_PERSONAL_MODE, 2)).setup().get();
        main.findViewById(R.id.more_touxiang).performClick();
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Robolectric does not answer the request by itself, so the grant is delivered by calling
        // the fragment in main_container directly.
        main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                .onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // This test writes no login, so once permission is granted the tap leads to
        // LoginRegisterActivity.
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountScreenPhotoIsUploadedAndShown() throws Exception {
        server.addUser("fay@example.com", "secret", "Fay");
        logIn("fay@example.com", "secret", "Fay");
        String path = picture("fay.png", Color.CYAN, 5, 5);

        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        account.findViewById(R.id.account_setting_photo).performClick();
        pick(account, path);
        assertTrue(showsPicture(account, R.id.account_setting_me_account, path));
        // Unlike the download after a login, the Account screen stores the picked file's own path.
        assertEquals(path, preferences.getString(Constants.PREFENCES_PICTURE_PATH, ""));
        waitFor(() -> server.portrait("fay@example.com") != null);
        byte[] uploaded = server.portrait("fay@example.com");
        assertTrue(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).sameAs(BitmapFactory.decodeFile(path)));
    }
}
