/*
 * The single Bluetooth LE link. initializeBluetooth supplies the context and adapter that
 * scanning, saved devices and connecting use. startScan feeds onDeviceFound, which records new
 * boards, tells listeners, and in Back_Main connects a saved board. After connect,
 * onConnectionStateChange marks the link up and starts service discovery. onServicesDiscovered
 * sets servicesReady and starts the operation queue. sendData and setNotificationForCharacteristic
 * add operations to the queue. The busy flag lets only one GATT request run at a time, and the
 * write callbacks clear it and run the next operation. Callbacks from a link that is no longer
 * gatt are ignored.
 */
package com.lantador.airride.core;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantador.airride.utils.Constants;
import com.lantador.airride.utils.MyPrefence;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's one Bluetooth LE link: scans for boards, connects one, queues the writes to it and
 * hands its notifications to the screens. Every event reaches every listener on the main thread;
 * the Android callbacks, which come on other threads, are handed over to it first.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothCore {

    private static final String TAG = "BluetoothCore";
    /** eventSource of receivedNewValueForCharacteristic: the value came as a notification. */
    public static final int EVENT_NOTIFICATION = 1;
    /**
     * The standard Client Characteristic Configuration descriptor that a client writes to turn a
     * characteristic's notifications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Used for the bytes of text writes and for decoding notification values into text.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Initialized is set by initializeBluetooth only when there is no link. Connected is set when
     * the link comes up. Disconnected is the starting value and is set again whenever a link is
     * closed.
     */
    public enum BluetoothState {
        Initialized, Connected, Disconnected
    }

    /**
     * What is in front: on the main screens (Back_Main) a scan that meets an unlocked board
     * connects it; while the user picks a board in DiscoverActivity (Back_Discover) it does not.
     */
    public enum BackgroundState {
        Back_Main, Back_Discover
    }

    private static BluetoothCore instance;

    /**
     * All listener calls and all GATT callback handling are posted through this handler, so link
     * state changes on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothEventListener> listeners = new ArrayList<>();
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Pending GATT operations in the order they were requested. closeLink clears them, so queued
     * writes are not carried over to the next board.
     */
    private final LinkedList<Runnable> operations = new LinkedList<>();
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    /**
     * Set when the GATT callback reports a successful connection. Writes are refused until then.
     */
    private boolean linkUp;
    /**
     * Set when service discovery succeeds. Queued operations wait for it, because find needs the
     * discovered services.
     */
    private boolean servicesReady;
    /**
     * True while a started GATT request has not yet had its callback. runNext does nothing while
     * it is set.
     */
    private boolean busy;
    private boolean scanning;
    private BluetoothState bluetoothState = BluetoothState.Disconnected;
    private BackgroundState backgroundState = BackgroundState.Back_Main;

    public static synchronized BluetoothCore getInstance() {
        if (instance == null) {
            instance = new BluetoothCore();
        }
        return instance;
    }

    private BluetoothCore() {
    }

    /** Takes the adapter; a link that is already up stays up. */
    public BluetoothCore initializeBluetooth(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A repeat call while a link exists leaves the state as it is, for example Connected.
        if (gatt == null) {
            bluetoothState = BluetoothState.Initialized;
        }
        return this;
    }

    public void addBluetoothEventListener(BluetoothEventListener listener) {
        // Adding the same listener twice is ignored, so it does not receive each event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeBluetoothEventListener(BluetoothEventListener listener) {
        listeners.remove(listener);
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public boolean isBluetoothOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public BluetoothState getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(BluetoothState state) {
        bluetoothState = state;
    }

    public void setBackground(BackgroundState state) {
        backgroundState = state;
    }

    /** The devices the scans found, in the order found. */
    public List<BluetoothDevice> getDevices() {
        // The live list, not a copy. The next successful startScan clears it.
        return devices;
    }

    /** Remembers a board the user has unlocked, in the stored device_saved set. */
    public void addDevice(String address) {
        SharedPreferences preferences = MyPrefence.getMyPref(context);
        // Builds a new set and stores it whole. Adding an address that is already saved leaves the
        // stored set unchanged.
        Set<String> saved = new HashSet<>(getSavedDevices());
        saved.add(address);
        preferences.edit().putStringSet(Constants.PREFERENCES_DEVICE, saved).commit();
    }

    /** The boards the user has unlocked (the stored device_saved set), as a copy. */
    public Set<String> getSavedDevices() {
        // Before initializeBluetooth there is no context, so no boards count as saved and
        // onDeviceFound does not auto-connect.
        if (context == null) {
            return new HashSet<>();
        }
        return new HashSet<>(MyPrefence.getMyPref(context)
                .getStringSet(Constants.PREFERENCES_DEVICE, new HashSet<String>()));
    }

    // ---------------------------------------------------------------- scan

    /** Starts an LE scan unless one runs; a new scan starts with an empty device list. */
    public void startScan() {
        // Does nothing while a scan runs or when there is no adapter or Bluetooth is off.
        if (scanning || !isBluetoothOpen()) {
            return;
        }
        // scanning takes startLeScan's result, so a refused start leaves it false, keeps the old
        // list and lets the next call try again.
        scanning = adapter.startLeScan(scanCallback);
        // deviceCleared is posted only when there was something to clear.
        if (scanning && !devices.isEmpty()) {
            devices.clear();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BluetoothEventListener l : snapshot()) {
                        l.deviceCleared();
                    }
                }
            });
        }
    }

    public void stopScan() {
        if (scanning && adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        // Cleared even without an adapter, so startScan can run again. Scan results already posted
        // are then dropped by onDeviceFound.
        scanning = false;
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice found, final int rssi, final byte[] scanRecord) {
            // onLeScan arrives off the main thread. Posting keeps devices, the auto-connect and
            // listener calls on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onDeviceFound(found, rssi, scanRecord);
                }
            });
        }
    };

    private void onDeviceFound(BluetoothDevice found, int rssi, byte[] scanRecord) {
        // Discards results that were posted before stopScan but handled after it.
        if (!scanning) {
            return;
        }
        boolean known = false;
        for (BluetoothDevice d : devices) {
            // Matched by address, because one board can be reported many times during one scan.
            // Listeners hear about each address once per scan.
            known |= d.getAddress().equals(found.getAddress());
        }
        if (!known) {
            devices.add(found);
            for (BluetoothEventListener l : snapshot()) {
                l.deviceFound(found, rssi, scanRecord);
            }
        }
        // Runs for every result, not only new ones, so a saved board found before the link closed
        // is connected on its next report. It connects only when no link exists and the main
        // screens are in front.
        if (gatt == null && backgroundState == BackgroundState.Back_Main
                && getSavedDevices().contains(found.getAddress())) {
            connect(found);
        }
    }

    // ---------------------------------------------------------------- link

    /** Connects the device, dropping any other link first. */
    public void connect(final BluetoothDevice target) {
        if (gatt != null) {
            // Asking for the board already held does nothing, even while that link is still
            // connecting.
            if (gatt.getDevice().getAddress().equals(target.getAddress())) {
                return;
            }
            // The old link is closed at once. deviceDisconnected is reported only when it had come
            // up, because listeners never heard a connect for an attempt that was still pending.
            // Any later callbacks from the old link fail the g != gatt checks.
            BluetoothGatt old = gatt;
            boolean wasUp = linkUp;
            old.disconnect();
            closeLink();
            if (wasUp) {
                bluetoothState = BluetoothState.Disconnected;
                reportDisconnected(old, old.getDevice());
            }
        }
        device = target;
        // Posted before connectGatt, so listeners get connectingToDevice before any result from
        // the new link.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothEventListener l : snapshot()) {
                    l.connectingToDevice(target);
                }
            }
        });
        // autoConnect false makes a direct attempt. Its outcome arrives in
        // onConnectionStateChange.
        gatt = target.connectGatt(context, false, gattCallback);
    }

    /** Drops the link, if there is one. */
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        if (linkUp) {
            gatt.disconnect(); // the link reports its drop through onConnectionStateChange
        } else {
            // An attempt that is not yet up is closed and reported right here. Once gatt is
            // cleared, any later callback from it is ignored.
            BluetoothGatt attempt = gatt;
            BluetoothDevice target = device;
            attempt.disconnect();
            closeLink();
            bluetoothState = BluetoothState.Disconnected;
            reportDisconnected(attempt, target);
        }
    }

    /**
     * Resets everything tied to the link and empties the queue. device is left as it was.
     */
    private void closeLink() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        linkUp = false;
        servicesReady = false;
        busy = false;
        operations.clear();
    }

    private void reportDisconnected(final BluetoothGatt g, final BluetoothDevice d) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothEventListener l : snapshot()) {
                    l.deviceDisconnected(g, d);
                }
            }
        });
    }

    // ---------------------------------------------------------------- writes and notifications

    /** Writes the text's bytes. */
    public void sendData(UUID service, UUID characteristic, String text) {
        sendData(service, characteristic, text, false);
    }

    /** Writes the bytes the hex spells when isHex (e.g. "AA6F0809BB" is five bytes), else the text's bytes. */
    public void sendData(final UUID service, final UUID characteristic, String data, boolean isHex) {
        // Writes asked for before the link is up are dropped, not queued. Once the link is up they
        // are queued even before discovery ends, and runNext holds them until servicesReady is
        // set.
        if (gatt == null || !linkUp || data == null) {
            return;
        }
        // Converted now, so the queued operation writes the bytes as they were at call time. A
        // string that is not valid hex is logged and dropped.
        final byte[] value = isHex ? hexToBytes(data) : data.getBytes(UTF8);
        if (value == null) {
            Log.w(TAG, "not hex: " + data);
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic ch = find(service, characteristic);
                // If the characteristic is missing, busy is cleared so the queue moves on.
                // Listeners get no write report.
                if (ch == null) {
                    busy = false;
                    return;
                }
                ch.setValue(value);
                // On success, busy stays true until onCharacteristicWrite. A write that does not
                // start is reported as failed at once, and busy stays false, so runNext goes
                // straight to the next operation.
                busy = gatt.writeCharacteristic(ch);
                if (!busy) {
                    reportWrite(false, gatt, ch, value);
                }
            }
        });
    }

    /** Turns notifications of the characteristic on or off, its config descriptor included. */
    public void setNotificationForCharacteristic(final UUID service, final UUID characteristic, final boolean enable) {
        if (gatt == null || !linkUp) {
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic ch = find(service, characteristic);
                // Cleared first, so every early return lets the queue continue. It becomes true
                // only when a descriptor write starts, and onDescriptorWrite clears it again.
                // Without the descriptor, only the local notification setting changes.
                busy = false;
                if (ch == null || !gatt.setCharacteristicNotification(ch, enable)) {
                    return;
                }
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    busy = gatt.writeDescriptor(descriptor);
                }
            }
        });
    }

    private BluetoothGattCharacteristic find(UUID service, UUID characteristic) {
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    /** GATT allows one operation at a time: each waits for the callback of the one before. */
    private void enqueue(Runnable operation) {
        operations.add(operation);
        runNext();
    }

    private void runNext() {
        // Runs operations one after another while each finishes without starting a GATT request.
        // It stops at the first one that sets busy. It is called on enqueue, after discovery, and
        // after each write callback.
        while (!busy && servicesReady && gatt != null && !operations.isEmpty()) {
            operations.removeFirst().run();
        }
    }

    private void reportWrite(final boolean result, final BluetoothGatt g,
                             final BluetoothGattCharacteristic ch, byte[] value) {
        // Listeners get the written bytes as hex; for example, bytes 0xAA 0x01 give "AA01".
        final String description = bytesToHex(value);
        for (BluetoothEventListener l : snapshot()) {
            l.completeToWrite(result, g, g.getDevice(), ch.getService(), ch, description);
        }
    }

    // ---------------------------------------------------------------- GATT callbacks

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a link that was closed or replaced are ignored.
                    if (g != gatt) {
                        return; // an older link
                    }
                    // The link counts as up only for a successful status. Any other status closes
                    // the link, whatever newState says.
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        linkUp = true;
                        bluetoothState = BluetoothState.Connected;
                        for (BluetoothEventListener l : snapshot()) {
                            l.deviceConnected(g, g.getDevice());
                        }
                        // gatt is checked again because a listener's deviceConnected may have
                        // disconnected or switched boards, which changes gatt.
                        if (gatt == g && !g.discoverServices()) {
                            Log.w(TAG, "service discovery did not start");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                            || status != BluetoothGatt.GATT_SUCCESS) {
                        closeLink();
                        bluetoothState = BluetoothState.Disconnected;
                        reportDisconnected(g, g.getDevice());
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If discovery fails, servicesReady stays false, so queued operations are not
                    // run.
                    if (g != gatt || status != BluetoothGatt.GATT_SUCCESS) {
                        return;
                    }
                    // Queued operations start before readyToUse, so anything listeners queue in
                    // readyToUse runs after them.
                    servicesReady = true;
                    runNext();
                    for (BluetoothEventListener l : snapshot()) {
                        l.readyToUse(g);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic ch,
                                          final int status) {
            // Copied on the callback thread, so the report carries this write's bytes even if the
            // characteristic's value changes before the post runs.
            final byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // Cleared whether or not the write succeeded, so one failed write does not
                    // stall the queue.
                    busy = false;
                    reportWrite(status == BluetoothGatt.GATT_SUCCESS, g, ch, value);
                    runNext();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    busy = false;
                    runNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic ch) {
            final byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
            // Stamped on arrival on the callback thread, not when the listeners run.
            final String timestamp = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.US).format(new Date());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    int intValue = 0;
                    // Reads up to the first four bytes as a little-endian int. Bytes 01 02 give
                    // 0x0201, which is 513, and an empty value gives 0. Four bytes with the last
                    // one at 0x80 or above give a negative number.
                    for (int i = Math.min(value.length, 4) - 1; i >= 0; i--) {
                        intValue = (intValue << 8) | (value[i] & 0xFF);
                    }
                    // Decoded as UTF-8. Byte sequences that are not valid UTF-8 become replacement
                    // characters in the text.
                    String text = new String(value, UTF8);
                    for (BluetoothEventListener l : snapshot()) {
                        // Each listener receives both calls before the next listener gets either.
                        l.gotNotification(g, g.getDevice(), ch.getService(), ch);
                        l.receivedNewValueForCharacteristic(g, g.getDevice(), ch.getService(), ch,
                                text, intValue, value, timestamp, EVENT_NOTIFICATION);
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, int status) {
            // Failed readings are dropped before anything is posted.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BluetoothEventListener l : snapshot()) {
                        l.newRssiAvailable(g, g.getDevice(), rssi);
                    }
                }
            });
        }
    };

    // ---------------------------------------------------------------- helpers

    private List<BluetoothEventListener> snapshot() {
        // Iterating a copy lets a listener add or remove listeners during a dispatch without a
        // ConcurrentModificationException.
        return new ArrayList<>(listeners);
    }

    /** The bytes a hex string spells, two digits a byte, either case; null if it spells none. */
    static byte[] hexToBytes(String hex) {
        // An empty string or an odd number of digits spells no whole bytes, so it gives null. For
        // example, "A1B" gives null.
        if (hex.length() == 0 || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // Two digits make one byte. For example, "aF" gives 0xAF, stored as the signed byte
            // -81.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops negative bytes from being sign-extended. Each byte prints as
            // exactly two upper-case digits, for example -81 as "AF".
            sb.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
