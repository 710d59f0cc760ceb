/*
 * Runs the app's start-up under Robolectric with native graphics, so views are measured, laid out
 * and drawn as on a device. A single test starts StandInServer and StandInBoard and launches
 * LauncherActivity. It then keeps building whichever activity the current screen started, passing
 * that intent, until a screen starts nothing more. The last screen's visible text is printed and
 * its decor view is drawn into a PNG.
 */
package com.lantador.airride;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantador.airride.activity.LauncherActivity;
import com.lantador.airride.standin.StandInBoard;
import com.lantador.airride.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting the app (README: the start command): the server and board
 * stand-ins, LauncherActivity with the real MyApplication, then each activity that the shown
 * screen starts, as a phone would. Prints each screen and the text of the last one, and saves
 * a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        StandInBoard.attach();
        Activity shown = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("screen: " + shown.getClass().getSimpleName());
        // Moves the main looper's clock on four seconds, so work the launcher posts with a delay
        // runs before its started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each pass follows one new
        // start, and the loop ends on the first screen that started none.
        while ((next = shadowOf(shown).getNextStartedActivity()) != null) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen: " + type.getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View root = shown.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("text shown:" + text);
        // createBitmap rejects a width or height of zero, so a view that was never laid out still
        // gives a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target/ does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: target/start-screen.png");
        server.stop();
    }

    private static void collectText(View view, StringBuilder text) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, so hidden
        // text is not reported; the rest is visited depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
