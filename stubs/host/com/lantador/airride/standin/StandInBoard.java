// Stand-in for the AIR RIDE board (a Bluetooth LE device that can't be had here), living inside Robolectric's Bluetooth shadows.
package com.lantador.airride.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lantador.airride.MyApplication;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.utils.Constants;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * A board in Robolectric's Bluetooth shadows: it advertises as "AIR RIDE", accepts a GATT
 * connection, holds the service with UUID_DATA (commands in) and UUID_CONFIG (notifications
 * out) and answers as the board's protocol says, each reply {@link #REPLY_DELAY_MS} later on
 * the main looper, and only while the app has notifications on. Until unlocked with
 * {@code CODE=<password>} it ignores every other command; once unlocked it reports F1, F2,
 * F3, F4, F6 and F7 every second. Frames with a wrong count byte, length or ends are ignored.
 *
 * <p>Recipe: a test (or the start) with the app connected and unlocked.
 * <pre>
 * StandInBoard board = StandInBoard.attach();   // first, in every test that touches Bluetooth:
 *                                               // adapter on, board hooked, the app's core reset
 * board.remember();                             // as after an earlier unlock: device_saved holds
 *                                               // the board, its password is stored
 * Robolectric.buildActivity(MainActivity.class).setup();   // Vehicle tab: starts the scan
 * board.advertise();                            // the scan finds it; the core connects by itself
 * shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
 * // now connected and unlocked ("Connected" toast); the board's frames arrive every second.
 * </pre>
 * A new board instead (no remember()): Vehicle tab, tap R.id.bluetooth, build the
 * DiscoverActivity it started, advertise(), idle, tap row 0 of R.id.discover_list; the Vehicle
 * tab (stopped and started again, as a phone does) then shows the password dialog: type
 * {@link #getPassword()} and press OK, idle. LightActivity alone also unlocks a remembered
 * board (it starts the scan too). Then {@link #ride(double)}, {@link #drop()},
 * {@link #getWrites()}.
 */
public class StandInBoard {

    public static final String NAME = "AIR RIDE";
    public static final String ADDRESS = "C8:FD:19:4A:0B:21";
    public static final String DEFAULT_PASSWORD = "123456";
    public static final long REPLY_DELAY_MS = 150;
    private static final long CONNECT_DELAY_MS = 20;
    private static final long REPORT_INTERVAL_MS = 1000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic data;
    private final BluetoothGattCharacteristic config;
    private final List<String> writes = new ArrayList<>();

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean connected;
    private boolean notifying;
    private boolean unlocked;

    private String password = DEFAULT_PASSWORD;
    private String name = NAME;
    private boolean power;
    private int speedStep = 10;    // 6..18, as 6F sets it
    private int force = 4;         // 0..6
    private int sensitivity = 6;   // 1..10
    private int sleepMinutes = 30;
    private boolean light = true;
    private boolean handle;
    private boolean assist;
    private int battery = 80;
    private double speedKmh;
    private double tripKm;
    private double odometerKm = 123.4;
    private final int hardware = 12;   // shown as 1.2
    private final int software = 35;   // shown as 3.5
    private final int[] selfCheck = new int[10];

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!connected || !unlocked) {
                return;
            }
            tripKm += speedKmh / 3600.0 * REPORT_INTERVAL_MS / 1000.0;
            odometerKm += speedKmh / 3600.0 * REPORT_INTERVAL_MS / 1000.0;
            sendStatus();
            handler.postDelayed(this, REPORT_INTERVAL_MS);
        }
    };

    private StandInBoard() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        service = new BluetoothGattService(BleDefinedUUID.Service.DeviceService,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(BleDefinedUUID.Characteristic.UUID_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        config = new BluetoothGattCharacteristic(BleDefinedUUID.Characteristic.UUID_CONFIG,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        config.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        service.addCharacteristic(config);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /**
     * Turns the adapter on and hooks a fresh board into it. The app's BluetoothCore is one
     * instance that would outlive the test (or an earlier start) inside Robolectric's sandbox:
     * as when the app's process ends, its scan stops, its listeners go and the next screen
     * starts a new one.
     */
    public static StandInBoard attach() {
        BluetoothCore old = ReflectionHelpers.getStaticField(BluetoothCore.class, "instance");
        if (old != null) {
            old.stopScan();
            ReflectionHelpers.<List<?>>getField(old, "listeners").clear();
            ReflectionHelpers.setStaticField(BluetoothCore.class, "instance", null);
        }
        return new StandInBoard();
    }

    /** Stores the board in the app's preferences as the Vehicle tab does after an unlock. */
    public void remember() {
        MyApplication.preferences.edit()
                .putStringSet(Constants.PREFERENCES_DEVICE, new HashSet<>(Arrays.asList("a", ADDRESS)))
                .putString(ADDRESS, password)
                .commit();
    }

    /** Reports the board to every scan the app runs (LE scan callbacks and scanner callbacks). */
    public void advertise() {
        if (connected) {
            return; // a connected board does not advertise
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = advertisingRecord();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos()));
            }
        }
    }

    /** Rides at this speed: each second the trip and the odometer grow by what it covered. */
    public void ride(double kmh) {
        speedKmh = Math.max(0, Math.min(25.5, kmh));
    }

    /** Drops the link, as when the board goes out of range. */
    public void drop() {
        if (gatt != null && connected) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.notifyDisconnection(ADDRESS);
        }
    }

    /** Makes self-check line 1..10 report a fault. */
    public void fault(int line) {
        selfCheck[line - 1] = 1;
    }

    public String getAddress() {
        return ADDRESS;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isUnlocked() {
        return connected && unlocked;
    }

    /** Every write the app made, in order: text as text, frames (starting AA) as upper-case hex. */
    public List<String> getWrites() {
        return Collections.unmodifiableList(new ArrayList<>(writes));
    }

    // ------------------------------------------------------------------ link

    private void onNewGatt(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(config);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link(appCallback));
        gatt = newGatt;
        app = appCallback;
        connected = false;
        notifying = false;
        unlocked = false;
        handler.postDelayed(() -> {
            if (gatt == newGatt) {
                connected = true;
                shadow.notifyConnection(ADDRESS);
            }
        }, CONNECT_DELAY_MS);
    }

    /** Sits between the shadow GATT and the app's callback: sees the app's writes, forwards all. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback appCallback;

        Link(BluetoothGattCallback appCallback) {
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                connected = false;
                notifying = false;
                unlocked = false;
                handler.removeCallbacks(report);
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (g == gatt && ch == data && ch.getValue() != null) {
                final byte[] value = ch.getValue().clone();
                writes.add(describe(value));
                handler.postDelayed(() -> receive(value), REPLY_DELAY_MS);
            }
            appCallback.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt && descriptor.getCharacteristic() == config) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            appCallback.onCharacteristicChanged(g, ch);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            appCallback.onCharacteristicRead(g, ch, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            appCallback.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, mtu, status);
        }
    }

    private void notifyApp(byte[] value) {
        if (!connected || !notifying || gatt == null) {
            return; // without notifications on, a reply goes nowhere
        }
        config.setValue(value);
        app.onCharacteristicChanged(gatt, config);
    }

    private void notifyText(String text) {
        notifyApp(text.getBytes(StandardCharsets.US_ASCII));
    }

    // ------------------------------------------------------------------ commands

    private void receive(byte[] value) {
        if (!connected) {
            return;
        }
        if (value.length > 0 && (value[0] & 0xFF) == 0xAA) {
            if (unlocked && isValidFrame(value)) {
                frame(value);
            }
            return;
        }
        String text = new String(value, StandardCharsets.US_ASCII);
        if (text.startsWith("CODE=")) {
            boolean right = text.substring(5).equals(password);
            notifyText(right ? "CODE_OK" : "CODE_NG");
            if (right && !unlocked) {
                unlocked = true;
                handler.removeCallbacks(report);
                handler.post(report);
            } else if (!right) {
                unlocked = false;
                handler.removeCallbacks(report);
            }
        } else if (!unlocked) {
            return;
        } else if (text.equals("GETDEVID")) {
            notifyApp(frame6(0xF4, assist ? 0x01 : 0x00, 0));
            notifyApp(statusF6());
            notifyApp(statusF7());
        } else if (text.startsWith("SN+") && text.length() > 3) {
            name = text.substring(3);
            shadowOf(device).setName(name);
            notifyText("SETNAMEOK");
        } else if (text.startsWith("SC+") && text.length() > 3) {
            password = text.substring(3);
        }
        // "RC" (sent before SC+) needs no answer.
    }

    private void frame(byte[] f) {
        int value = f[2] & 0xFF;
        switch (f[1] & 0xFF) {
            case 0x6F:
                speedStep = value;
                notifyApp(statusF6());
                break;
            case 0x5F:
                force = value;
                notifyApp(statusF6());
                break;
            case 0x7F:
                sensitivity = value;
                notifyApp(statusF6());
                break;
            case 0x0F:
                power = value != 0;
                notifyApp(statusF6());
                break;
            case 0xBF:
                sleepMinutes = value;
                notifyApp(frame6(0xFA, sleepMinutes, 0));
                break;
            case 0x9F:
                if (value == 1) {
                    notifyApp(frame6(0xF9, hardware, software));
                }
                break;
            case 0x8F:
                if (value == 1) {
                    byte[] results = new byte[13];
                    results[0] = (byte) 0xAA;
                    for (int i = 0; i < 10; i++) {
                        results[i + 1] = (byte) selfCheck[i];
                    }
                    results[11] = (byte) zeroBits(results, 1, 11);
                    results[12] = (byte) 0xBB;
                    notifyApp(results);
                }
                break;
            case 0x33:
                // 33 <mode> <mode> R G B brightness: all of colour and brightness zero is "off"
                light = (f[4] | f[5] | f[6] | f[7]) != 0;
                notifyApp(statusF7());
                break;
            default:
                break;
        }
    }

    /** AA, cmd, bytes, count of zero bits of cmd and bytes, BB; lights frames are 10 bytes, the others 5. */
    static boolean isValidFrame(byte[] f) {
        if (f.length < 5 || (f[0] & 0xFF) != 0xAA || (f[f.length - 1] & 0xFF) != 0xBB) {
            return false;
        }
        int expected = (f[1] & 0xFF) == 0x33 ? 10 : 5;
        return f.length == expected && (f[f.length - 2] & 0xFF) == zeroBits(f, 1, f.length - 2);
    }

    private static int zeroBits(byte[] bytes, int from, int to) {
        int zeros = 0;
        for (int i = from; i < to; i++) {
            zeros += 8 - Integer.bitCount(bytes[i] & 0xFF);
        }
        return zeros;
    }

    private static byte[] frame6(int command, int high, int low) {
        byte[] f = {(byte) 0xAA, (byte) command, (byte) high, (byte) low, 0, (byte) 0xBB};
        f[4] = (byte) zeroBits(f, 1, 4);
        return f;
    }

    /** F6: H = power digit, force digit; L = sensitivity digit, speed digit (speed 7..18 is 0..B, 6 is F). */
    private byte[] statusF6() {
        return frame6(0xF6, (power ? 0x10 : 0) | (force & 0xF), ((sensitivity & 0xF) << 4) | ((speedStep - 7) & 0xF));
    }

    /** F7: H = light digit, handle digit. */
    private byte[] statusF7() {
        return frame6(0xF7, (light ? 0x10 : 0) | (handle ? 0x01 : 0), 0);
    }

    private void sendStatus() {
        int trip = (int) Math.round(tripKm * 10);
        int odometer = (int) Math.round(odometerKm * 10);
        notifyApp(frame6(0xF1, battery, (int) Math.round(speedKmh * 10)));
        notifyApp(frame6(0xF2, (trip >> 8) & 0xFF, trip & 0xFF));
        notifyApp(frame6(0xF3, (odometer >> 8) & 0xFF, odometer & 0xFF));
        notifyApp(frame6(0xF4, assist ? 0x01 : 0x00, 0));
        notifyApp(statusF6());
        notifyApp(statusF7());
    }

    private static String describe(byte[] value) {
        if (value.length > 0 && (value[0] & 0xFF) == 0xAA) {
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        }
        return new String(value, StandardCharsets.US_ASCII);
    }

    private byte[] advertisingRecord() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01; // flags
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09; // complete local name
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }
}
