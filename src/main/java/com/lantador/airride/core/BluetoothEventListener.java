package com.lantador.airride.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * Events of {@link BluetoothCore}. Every listener added to the core gets every event, on the
 * main thread.
 */
public interface BluetoothEventListener {

    /** The scan found a device that was not in {@link BluetoothCore#getDevices()} yet. */
    void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /** A connection to the device was asked for. */
    void connectingToDevice(BluetoothDevice device);

    /** The link is up; the services are discovered next. */
    void deviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    /** The link went down, or a connection attempt failed. */
    void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /** The list of found devices was emptied (a new scan started). */
    void deviceCleared();

    /** The services are discovered: writes and notifications can be used. */
    void readyToUse(BluetoothGatt gatt);

    /** A notification arrived for the characteristic; its value follows in receivedNewValueForCharacteristic. */
    void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                         BluetoothGattCharacteristic characteristic);

    /**
     * A new value of a characteristic: as text, as an int (its first bytes, little-endian, as
     * Bluetooth formats go) and raw; timestamp is when it arrived, eventSource is
     * {@link BluetoothCore#EVENT_NOTIFICATION}.
     */
    void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
                                           BluetoothGattService service, BluetoothGattCharacteristic ch,
                                           String strValue, int intValue, byte[] rawValue,
                                           String timestamp, int eventSource);

    /** A write finished; description is the value written, in hex. */
    void completeToWrite(boolean result, BluetoothGatt gatt, BluetoothDevice device,
                         BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

    /** The signal strength of the connected device was read. */
    void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
