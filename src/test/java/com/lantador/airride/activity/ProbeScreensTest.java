package com.lantador.airride.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProbeScreensTest {
    @Test
    public void probe() {
        long t0 = SystemClock.uptimeMillis();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        System.out.println("PROBE after setup " + (SystemClock.uptimeMillis() - t0) + " " + shadowOf(launcher).peekNextStartedActivity());
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shadowOf(launcher).peekNextStartedActivity() != null) {
                System.out.println("PROBE routed at " + (SystemClock.uptimeMillis() - t0));
                break;
            }
        }
    }
}
