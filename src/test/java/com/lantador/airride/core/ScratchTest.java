package com.lantador.airride.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.standin.StandInBoard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void recipe() {
        StandInBoard board = StandInBoard.attach();
        board.remember();
        Robolectric.buildActivity(MainActivity.class).setup();
        board.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("toString=" + android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(board.getAddress()));
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println("unlocked=" + board.isUnlocked() + " writes=" + board.getWrites());
    }
}
