package com.lantador.airride.core;

import static com.lantador.airride.core.BleKit.frame;
import static com.lantador.airride.core.BleKit.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lantador.airride.R;
import com.lantador.airride.activity.LightActivity;
import com.lantador.airride.standin.StandInBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Every control of the Light screen writes the frame its code builds, with a right count byte. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {

    /**
     * These are set at the start of the test; tap() needs both of them.
     */
    private StandInBoard board;
    private LightActivity light;

    /**
     * Records the write count, clicks the view, and idles 500 ms so the writes land. It then
     * returns only the frames sent since the mark.
     */
    private List<String> tap(int id) {
        int from = board.getWrites().size();
        light.findViewById(id).performClick();
        idle(500);
        return BleKit.since(board, from);
    }

    /**
     * Each button on this screen is expected to write its frame two times in a row.
     */
    private static List<String> twice(String frame) {
        return Arrays.asList(frame, frame);
    }

    @Test
    public void eachControlWritesItsFrame() {
        board = StandInBoard.attach();
        // remember() before the activity starts and advertise() after it, followed by the idle,
        // let the screen find the stored board and unlock it without a dialog.
        board.remember();
        light = Robolectric.buildActivity(LightActivity.class).setup().get();
        board.advertise();
        idle(2000);
        assertEquals(true, board.isUnlocked());

        // Only this expectation is a literal; the rest are built with BleKit.frame from the frame
        // body.
        assertEquals(twice("AA33FFFF0000000024BB"), tap(R.id.light_open_close));     // off
        assertEquals(twice(frame("33FFFFFF000000")), tap(R.id.light_open_close));    // on: red, brightness 0
        // the presets send the slider's brightness (0 here) as the on/off path does
        assertEquals(twice(frame("33FFFF00FF0000")), tap(R.id.light_button1));       // green
        assertEquals(twice(frame("33FFFF0000FF00")), tap(R.id.light_button2));       // blue
        assertEquals(twice(frame("33FFFFFF000000")), tap(R.id.light_button3));       // red
        assertEquals(twice(frame("33FFFFFFFF0000")), tap(R.id.light_button4));       // yellow
        assertEquals(twice(frame("330005FF0000FF")), tap(R.id.light_solid));
        assertEquals(twice(frame("33A205FF0000FF")), tap(R.id.light_random));
        assertEquals(twice(frame("33A305FF0000FF")), tap(R.id.light_stealth));

        SeekBar brightness = light.findViewById(R.id.color_seekbar);
        int from = board.getWrites().size();
        brightness.setProgress(16);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called by hand
        // to simulate releasing the bar, and a single frame is expected.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        idle(500);
        // Progress 16 is 0x10, the last byte of the body.
        assertEquals(Collections.singletonList(frame("33FFFFFF000010")), BleKit.since(board, from));

        ImageView wheel = light.findViewById(R.id.light_color_bg);
        Bitmap bitmap = ((BitmapDrawable) wheel.getDrawable()).getBitmap();
        // The point taken is three-quarters across and a quarter down the wheel bitmap. Its pixel
        // is read back, so the expected colour follows whatever image the wheel uses.
        int x = bitmap.getWidth() * 3 / 4;
        int y = bitmap.getHeight() / 4;
        int pixel = bitmap.getPixel(x, y);
        from = board.getWrites().size();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap; one frame is expected for it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        // %02X gives two uppercase hex digits per channel, for example a pure red pixel gives
        // FF0000.
        String colour = String.format("%02X%02X%02X", Color.red(pixel), Color.green(pixel), Color.blue(pixel));
        // the dial sends the slider's brightness too: 16 is "10"
        assertEquals(Collections.singletonList(frame("33FFFF" + colour + "10")), BleKit.since(board, from));
    }
}
