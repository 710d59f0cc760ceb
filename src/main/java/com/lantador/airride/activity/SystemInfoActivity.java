/*
 * Shows the connected device's hardware and software version numbers, read over BLE through the
 * shared BluetoothCore instance. onStart registers this screen as a listener once and writes one
 * fixed command frame to the data characteristic. onPause writes a different frame, and onDestroy
 * unregisters. After readyToUse, notifications on the config characteristic are switched on
 * following a 1.5-second delay. Incoming six-byte frames carrying command 0xf9 are then parsed on
 * the UI thread into two "major.minor" labels. The other listener callbacks do nothing.
 */
package com.lantador.airride.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantador.airride.R;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.core.BluetoothEventListener;

import java.util.UUID;

// 系统信息界面
public class SystemInfoActivity extends AppCompatActivity implements BluetoothEventListener, View.OnClickListener{

    private TextView mText_title, mText_soft, mText_hard;
    private ImageView mImage_back;

    /**
     * Assigned in onStart; onPause relies on it, which the activity lifecycle guarantees because
     * onStart always runs before onPause.
     */
    private BluetoothCore bluetoothCore;

    /**
     * Created in initView on the main thread, so the runnables it posts run on the main thread.
     */
    private Handler mTimerHandler;
    /**
     * Milliseconds to wait between readyToUse and enabling notifications.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_title.setText(R.string.system_info_title);
        mImage_back.setOnClickListener(this);
    }

    private void initView() {
        mText_title = (TextView) findViewById(R.id.white_top_bar_title);
        mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);
        mText_soft = (TextView) findViewById(R.id.setting_system_info_soft);
        mText_hard = (TextView) findViewById(R.id.setting_system_info_hard);
        mTimerHandler = new Handler();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.white_top_bar_back:
                SystemInfoActivity.this.finish();
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns from the stopped state; the null check
        // keeps the listener from being registered twice.
        if (bluetoothCore == null) {
            bluetoothCore = BluetoothCore.getInstance();
            bluetoothCore.addBluetoothEventListener(this);
        }
        // Written on every start, including a return from the background, and paired with the
        // frame written in onPause.
        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "AA9F0109BB", true);

    }



    @Override
    protected void onPause() {
        super.onPause();
        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "AA9F000ABB", true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getInstance returns the same singleton stored in bluetoothCore, so this removes the
        // listener added in onStart.
        BluetoothCore.getInstance().removeBluetoothEventListener(this);
    }

    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }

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
    public void deviceCleared() {

    }

    @Override
    public void readyToUse(BluetoothGatt gatt) {
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is checked again when the delay ends, because the link may have
                // dropped during the 1.5 seconds.
                if(bluetoothCore.getBluetoothState() == BluetoothCore.BluetoothState.Connected){
                    bluetoothCore.setNotificationForCharacteristic(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_CONFIG, true);
                }
            }
        }, SET_NOTIFICATION_TIME_INTERVAL);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void receivedNewValueForCharacteristic(BluetoothGatt _gatt, BluetoothDevice _device, BluetoothGattService _service,
                                                  final BluetoothGattCharacteristic _characteristic, String strValue, final int intValue, final byte[] rawValue,
                                                  String timestamp, int eventSource) {
        // Read before posting so the UI-thread runnable can use it as a final local.
        final UUID uuid = _characteristic.getUuid();
        // Views may only be changed on the UI thread, so both the checks and setText run inside
        // this runnable.
        SystemInfoActivity.this.runOnUiThread(new Runnable() {
            private String dataRe;

            @Override
            public void run() {

                if (uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)) {
                    // Accepted frames are exactly six bytes, starting with 0xaa and ending with
                    // 0xbb; any other frame is dropped silently. The & 0xff turns each signed byte
                    // into 0 to 255.
                    if (rawValue.length != 6) return;
                    if ((rawValue[0] & 0xff) != 0xaa) return;
                    if ((rawValue[5] & 0xff) != 0xbb) return;
                    // Byte 1 is the command; only 0xf9 is handled, and other commands are ignored.
                    final int command = (rawValue[1] & 0xff);
                    switch (command) {
                        case 0xf9: {
                            // Byte 2 feeds the hardware label and byte 3 the software label; byte
                            // 4 is not read.
                            final int valueH = (rawValue[2] & 0xff);
                            final int valueL = (rawValue[3] & 0xff);
                            String valueHi = Integer.toString(valueH);
                            String valueLi = Integer.toString(valueL);
                            Log.e("Hi", "" + valueHi);
                            Log.e("Li", "" + valueLi);
                            // Padding guarantees two characters for the substrings below. For
                            // example, 5 becomes "05" and shows as "0.5", and 23 shows as "2.3". A
                            // value of 100 or more keeps only its first two digits, so 123 shows
                            // as "1.2".
                            if (valueHi.length() < 2) valueHi = "0" + valueHi;
                            if (valueLi.length() < 2) valueLi = "0" + valueLi;
                            // The first digit becomes the major part and the second the minor
                            // part, joined with a dot.
                            String hardMajor = valueHi.substring(0, 1);
                            String hardMinor = valueHi.substring(1, 2);

                            String softMajor = valueLi.substring(0, 1);
                            String softMinor = valueLi.substring(1, 2);
                            mText_hard.setText(hardMajor + "." + hardMinor);
                            mText_soft.setText(softMajor + "." + softMinor);

                        }
                        break;


                    }
                }

            }
        });
    }

    @Override
    public void gotNotification(BluetoothGatt _gatt, BluetoothDevice _device, BluetoothGattService _service, BluetoothGattCharacteristic _characteristic) {

    }

    @Override
    public void completeToWrite(boolean result, BluetoothGatt _gatt, BluetoothDevice _device, BluetoothGattService _service, BluetoothGattCharacteristic _characteristic, String strValue) {

    }

    @Override
    public void newRssiAvailable(BluetoothGatt _gatt, BluetoothDevice _device, int rssi) {

    }
}
