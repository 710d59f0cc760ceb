/*
 * Lists the Bluetooth devices that the shared BluetoothCore has found and connects the one the
 * user taps. onCreate registers this screen as a core listener, and onResume switches the core to
 * the discover state and starts the scan. Each deviceFound or deviceCleared event rebuilds the
 * shown list from the core's device list. The adapter and the tap handler both read that one
 * snapshot, so a tapped position always names the device drawn in that row. A tap stops the scan,
 * connects the device, stores the first-connect flag and hands over to MainActivity.
 */
package com.lantador.airride.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.MainActivity;
import com.lantador.airride.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The boards the scan finds, by name and address, scanning while shown. Tapping one connects it,
 * remembers that a board was connected once (the launcher then opens MainActivity) and goes on to
 * MainActivity, where the Vehicle tab unlocks it.
 */
public class DiscoverActivity extends AppCompatActivity implements BluetoothEventListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private BluetoothCore bluetoothCore;
    /**
     * A copy of the core's device list taken at the last refresh, not the core's own list, so rows
     * and positions change only when refresh runs.
     */
    private final List<BluetoothDevice> shown = new ArrayList<>();
    private DeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        MyApplication.addActivity(this);
        ((TextView) findViewById(R.id.white_top_bar_title)).setText(R.string.discover_title);
        ImageView back = (ImageView) findViewById(R.id.white_top_bar_back);
        back.setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.discover_list);
        // While the adapter count is zero, for example before the scan finds anything, the list
        // shows the empty view instead.
        list.setEmptyView(findViewById(R.id.discover_empty));
        deviceAdapter = new DeviceAdapter();
        list.setAdapter(deviceAdapter);
        list.setOnItemClickListener(this);
        // Events arrive on the main thread, as the listener contract states, so refresh can update
        // the adapter directly from those callbacks.
        bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(this);
        bluetoothCore.addBluetoothEventListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The discover state is set before the scan starts, and onPause sets the main state again.
        bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Discover);
        bluetoothCore.startScan();
        // Devices found while this screen was paused show up at once rather than waiting for the
        // next event.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan goes on for the main screens, which connect an unlocked board when it shows up.
        bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.white_top_bar_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The device comes from the same snapshot the adapter drew, so position matches the row
        // that was tapped.
        bluetoothCore.stopScan();
        bluetoothCore.connect(shown.get(position));
        // commit writes synchronously, so the flag is stored before MainActivity starts and before
        // this screen finishes.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_FIRST_CONNECT, false).commit();
        // With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the back stack is reused and
        // anything above it is removed. finish also drops this screen, so Back does not return to
        // the list.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private void refresh() {
        // The list is replaced whole rather than appended to, so it follows the core's order. An
        // emptied core list also empties the screen.
        shown.clear();
        shown.addAll(bluetoothCore.getDevices());
        deviceAdapter.notifyDataSetChanged();
    }

    private class DeviceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position, so it is not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the two text fields are rewritten.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_discover_device, parent, false);
            BluetoothDevice device = shown.get(position);
            String name = device.getName();
            ((TextView) view.findViewById(R.id.discover_item_name))
                    .setText(name == null || name.isEmpty() ? getString(R.string.discover_unknown_name) : name);
            ((TextView) view.findViewById(R.id.discover_item_address)).setText(device.getAddress());
            return view;
        }
    }

    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        refresh();
    }

    @Override
    public void deviceCleared() {
        refresh();
    }

    /**
     * This list uses no connection, data or RSSI events, so these bodies are left empty.
     */
    @Override
    public void connectingToDevice(BluetoothDevice device) {
    }

    @Override
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
    }

    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
    }

    @Override
    public void readyToUse(BluetoothGatt gatt) {
    }

    @Override
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
                                                  BluetoothGattService service, BluetoothGattCharacteristic ch,
                                                  String strValue, int intValue, byte[] rawValue,
                                                  String timestamp, int eventSource) {
    }

    @Override
    public void completeToWrite(boolean result, BluetoothGatt gatt, BluetoothDevice device,
                                BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
    }

    @Override
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {
    }
}
