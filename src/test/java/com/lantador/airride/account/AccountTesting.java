/*
 * Base class of the account tests. Before each test it starts a new StandInServer, signs out of
 * any Facebook session, takes the shared preferences from MyApplication and grants storage access;
 * after each test it stops the server. Its helpers poll the main looper until work from other
 * threads shows up, read the next started activity, compare an image view with a file, type into
 * fields, write a login and create a picture file.
 */
package com.lantador.airride.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.lantador.airride.MyApplication;
import com.lantador.airride.standin.StandInServer;
import com.lantador.airride.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Base of the account tests: the server stand-in per test, no Facebook sign-in left over, and waits. */
public abstract class AccountTesting {
    protected StandInServer server;
    protected SharedPreferences preferences;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start();
        // LoginManager is a process-wide singleton, so without this a Facebook sign-in from an
        // earlier test could still be current.
        LoginManager.getInstance().logOut();
        preferences = MyApplication.preferences;
        // With both storage permissions granted up front, screens that read or write pictures do
        // not stop to ask for them; ChangePhotoTest denies one again where it tests that route.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The ten-second limit turns a condition that never holds into a failed assertion instead
        // of a hung test.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each pass first runs everything queued on the main looper, so callbacks posted there
            // from other threads are handled before the check; a condition that already holds
            // returns after one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the screen starts, once it starts one. */
    protected static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued and get then removes it, so a second call waits for a
        // further start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether the image view shows the picture in the file. */
    protected static boolean showsPicture(Activity activity, int id, String path) {
        // sameAs compares width, height, config and every pixel; the cast fails if the view's
        // drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeFile(path));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void logIn(String email, String password, String firstName) {
        // Marks a user as logged in without asking the server; commit writes synchronously, so a
        // screen built afterwards reads these values.
        preferences.edit().putString(Constants.PREFERENCES_NAME, email)
                .putString(Constants.PREFERENCES_PASSWORD, password)
                .putString(Constants.PREFERENCES_FIRST_NAME, firstName)
                .putString(Constants.PREFERENCES_FACEBOOK, "no")
                .putBoolean(Constants.PREFERENCES_ISLOGIN, true).commit();
    }

    /** A one-colour PNG in the device's Pictures folder, where the image selector lists images. */
    protected static String picture(String name, int color, int width, int height) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoding the file gives back exactly the colour written, which
            // the sameAs checks rely on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
