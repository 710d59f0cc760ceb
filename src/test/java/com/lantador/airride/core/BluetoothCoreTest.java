/*
 * Tests BluetoothCore directly against a StandInBoard. Recorder listens to the core, connects
 * whatever the scan finds, and logs each event, asserting that it arrives on the main thread. The
 * tests check the order of events and of queued writes, and that notifications arrive only once
 * switched on. They also check that calls made with no board connected write nothing, and that
 * destroyed screens leave the core's listener list. The last test shows the board acts only on
 * frames with a correct count byte, length and end bytes.
 */
package com.lantador.airride.core;

import static com.lantador.airride.core.BleKit.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;
import android.view.View;

import com.lantador.airride.R;
import com.lantador.airride.activity.CheckInfoActivity;
import com.lantador.airride.activity.LightActivity;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.activity.SettingActivity;
import com.lantador.airride.activity.SystemInfoActivity;
import com.lantador.airride.activity.VehicleFragment;
import com.lantador.airride.standin.StandInBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The rules the screens rest on: events, write queue, hex, notifications, the board's frame checks. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCoreTest {

    /**
     * Every write and notification in these tests goes through this service, using the data
     * characteristic for writes and the config characteristic for notifications.
     */
    private static final UUID SERVICE = BleDefinedUUID.Service.DeviceService;
    private static final UUID DATA = BleDefinedUUID.Characteristic.UUID_DATA;
    private static final UUID CONFIG = BleDefinedUUID.Characteristic.UUID_CONFIG;

    /** Connects what the scan finds; records events, checking each comes on the main thread. */
    private static class Recorder implements BluetoothEventListener {
        final BluetoothCore core;
        /**
         * events are compared as one ordered list, so any extra or missing callback fails the
         * connect test.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the string values of notifications the board sends back.
         */
        final List<String> replies = new ArrayList<>();

        Recorder(BluetoothCore core) {
            this.core = core;
        }

        private void record(String event) {
            // If a callback arrives on another thread, this assertion throws inside the callback
            // itself.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(event);
        }

        public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            record("found " + device.getName());
            // Connecting from inside deviceFound is what puts "connecting" right after "found" in
            // the event list.
            core.connect(device);
        }

        public void connectingToDevice(BluetoothDevice device) {
            record("connecting");
        }

        public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
            record("connected");
            // Four writes are queued in one callback. The first and last go out as text unchanged,
            // and the true flag sends a string as hex.
            core.sendData(SERVICE, DATA, "ONE");
            // Lowercase hex is accepted, and the board records the write as "AA0F010BBB".
            core.sendData(SERVICE, DATA, "aa0f010bbb", true);
            core.sendData(SERVICE, DATA, "AA6", true);   // spells no bytes: not written
            // The board answers this code, but the reply is lost because notifications are still
            // off.
            core.sendData(SERVICE, DATA, "CODE=123456");
        }

        public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
            record("disconnected");
        }

        public void deviceCleared() {
        }

        public void readyToUse(BluetoothGatt gatt) {
            record("ready");
        }

        public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                    BluetoothGattCharacteristic characteristic) {
        }

        public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
                BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue, int intValue,
                byte[] rawValue, String timestamp, int eventSource) {
            record("value");
            replies.add(strValue);
        }

        public void completeToWrite(boolean result, BluetoothGatt gatt, BluetoothDevice device,
                                    BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
            // A write reported as failed fails the test at once.
            assertTrue(result);
        }

        public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
        }
    }

    @Test
    public void connectReportsInOrderAndQueuedWritesGoOutInOrderThenNotificationsArrive() {
        StandInBoard board = StandInBoard.attach();
        // initializeBluetooth returns the core itself, which allows the chained call.
        BluetoothCore core = BluetoothCore.getInstance().initializeBluetooth(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder(core);
        core.addBluetoothEventListener(recorder);
        core.startScan();
        board.advertise();
        // One second of looper time covers the scan, the connect and service discovery.
        idle(1000);
        assertEquals(Arrays.asList("found AIR RIDE", "connecting", "connected", "ready"), recorder.events);
        assertEquals(board.getAddress(), core.getDevices().get(0).getAddress());
        assertEquals(BluetoothCore.BluetoothState.Connected, core.getBluetoothState());
        // Only three writes arrive, in queue order: text unchanged, hex upper-cased, and the
        // odd-length hex dropped.
        assertEquals(Arrays.asList("ONE", "AA0F010BBB", "CODE=123456"), board.getWrites());
        assertTrue(recorder.replies.isEmpty());   // notifications are off: the board's reply went nowhere

        // With notifications enabled, the same code now brings back a reply.
        core.setNotificationForCharacteristic(SERVICE, CONFIG, true);
        core.sendData(SERVICE, DATA, "CODE=123456");
        idle(500);
        assertEquals("CODE_OK", recorder.replies.get(0));

        core.disconnect();
        idle(100);
        assertFalse(board.isConnected());
        assertEquals(BluetoothCore.BluetoothState.Disconnected, core.getBluetoothState());
        assertEquals("disconnected", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void callsWithNoBoardConnectedDoNothing() {
        StandInBoard board = StandInBoard.attach();
        // The board never advertises, so these screens run their whole lifecycle with no
        // connection, and whatever they ask of the core must not reach the board.
        Robolectric.buildActivity(SystemInfoActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(CheckInfoActivity.class).setup().pause().stop().destroy();
        BluetoothCore core = BluetoothCore.getInstance();
        core.sendData(SERVICE, DATA, "GETDEVID");
        core.setNotificationForCharacteristic(SERVICE, CONFIG, true);
        core.disconnect();
        idle(500);
        // Direct sends, notification requests and a disconnect with no board connected all leave
        // the board untouched.
        assertTrue(board.getWrites().isEmpty());
    }

    /** A closed screen leaves the core's listeners: the core keeps no finished screen. */
    @Test
    public void closedScreensLeaveTheCore() {
        StandInBoard.attach();
        for (Class<? extends android.app.Activity> screen : Arrays.asList(MainActivity.class, LightActivity.class,
                SettingActivity.class, SystemInfoActivity.class, CheckInfoActivity.class)) {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
        // The private listener list is read by reflection because the core gives no accessor for
        // it in these tests.
        for (Object left : ReflectionHelpers.<List<?>>getField(BluetoothCore.getInstance(), "listeners")) {
            // The leftover's toString becomes the failure message, naming the object that stayed
            // registered.
            assertFalse(left.toString(), left instanceof VehicleFragment || left instanceof android.app.Activity);
        }
    }

    /** The board ignores frames with a wrong count byte, length or ends: the power stays off. */
    @Test
    public void boardIgnoresFramesWithWrongCountLengthOrEnds() {
        StandInBoard board = StandInBoard.attach();
        // The power view's selected state reflects what the board reports after a frame is
        // accepted.
        View power = BleKit.unlockedMain(board).get().findViewById(R.id.vehicle_kaiguan);
        BluetoothCore core = BluetoothCore.getInstance();
        // The four frames in turn have a count byte of 0A instead of 0B, an extra payload byte, an
        // end of BC, and a start of AB.
        for (String wrong : new String[]{"AA0F010ABB", "AA0F010013BB", "AA0F010BBC", "AB0F010BBB"}) {
            core.sendData(SERVICE, DATA, wrong, true);
            // Each frame gets 1.5 s, so any reaction would show in the view before the assertion.
            idle(1500);
            assertFalse(wrong, power.isSelected());
        }
        // This is the valid frame: 0F has 4 zero bits and 01 has 7, so the count byte is 0B.
        core.sendData(SERVICE, DATA, "AA0F010BBB", true);
        idle(1500);
        assertTrue(power.isSelected());
    }
}
