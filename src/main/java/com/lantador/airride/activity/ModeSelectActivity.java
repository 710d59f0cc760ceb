/*
 * Lets the user pick one of three riding modes. onCreate checks the radio button for the stored
 * mode before it starts listening for changes. Each later change goes through selectMode, which
 * commits the choice to preferences and hands three hex frames to the shared BluetoothCore. A
 * main-thread Handler spaces those frames out in time. sendData only writes while a link is up, so
 * the stored mode can change even when no board receives the frames.
 */
package com.lantador.airride.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.utils.Constants;

/**
 * The Vehicle tab's riding mode screen: beginner, intermediate or advanced, the stored one
 * checked. Choosing one stores it and writes that mode's speed, force and sensitivity frames,
 * at 0, 250 and 500 ms, as SettingActivity does.
 */
public class ModeSelectActivity extends AppCompatActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private ImageView mImage_back;
    private TextView mText_title;
    private RadioGroup mRadio_group;
    private RadioButton mRadio_beginner, mRadio_inter, mRadio_advanced;
    private BluetoothCore bluetoothCore;
    /**
     * Created on the main thread, so the delayed writes run there, the same thread on which
     * BluetoothCore handles its GATT callbacks.
     */
    private Handler mTimerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_select);
        MyApplication.addActivity(this);
        mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);
        mText_title = (TextView) findViewById(R.id.white_top_bar_title);
        mRadio_group = (RadioGroup) findViewById(R.id.mode_select_group);
        mRadio_beginner = (RadioButton) findViewById(R.id.mode_select_beginner);
        mRadio_inter = (RadioButton) findViewById(R.id.mode_select_intermediate);
        mRadio_advanced = (RadioButton) findViewById(R.id.mode_select_advanced);
        // The process-wide BluetoothCore, so the frames go over whatever link the main screens
        // opened.
        bluetoothCore = BluetoothCore.getInstance();
        mTimerHandler = new Handler();

        mText_title.setText(R.string.mode_select_title);
        mImage_back.setOnClickListener(this);
        // The stored mode is checked before the listener is set, so opening writes nothing.
        String mode = MyApplication.preferences.getString(Constants.PREFERENCE_MODE_SELECT,
                Constants.PREFERENCE_MODE_BEGINNER);
        // No stored value falls back to beginner, and so does any value that matches none of the
        // three constants.
        if (Constants.PREFERENCE_MODE_INTERMEDIATE.equals(mode)) {
            mRadio_inter.setChecked(true);
        } else if (Constants.PREFERENCE_MODE_ADVANCED.equals(mode)) {
            mRadio_advanced.setChecked(true);
        } else {
            mRadio_beginner.setChecked(true);
        }
        mRadio_group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.white_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case passes its mode's frames in the order speed, force, sensitivity. Tapping the
        // radio button that is already checked changes nothing, so it writes no frames.
        switch (checkedId) {
            case R.id.mode_select_beginner:
                selectMode(Constants.PREFERENCE_MODE_BEGINNER, "AA6F0809BB", "AA5F0109BB", "AA7F0307BB");
                break;
            case R.id.mode_select_intermediate:
                selectMode(Constants.PREFERENCE_MODE_INTERMEDIATE, "AA6F0A08BB", "AA5F0409BB", "AA7F0607BB");
                break;
            case R.id.mode_select_advanced:
                selectMode(Constants.PREFERENCE_MODE_ADVANCED, "AA6F0E07BB", "AA5F0608BB", "AA7F0A07BB");
                break;
            default:
                break;
        }
    }

    /**
     * Stores the mode, then writes speed now, force after 250 ms and sensitivity after 500 ms.
     */
    private void selectMode(String mode, String speed, final String force, final String sensitivity) {
        // commit is synchronous and runs before any frame is sent, so the preference is saved
        // whether or not the board takes the frames.
        MyApplication.preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, mode).commit();
        // With isHex true, BluetoothCore turns the ten hex digits into bytes and queues the write.
        // The write waits behind any GATT operation still in progress.
        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                speed, true);
        // The force and sensitivity frames are posted 250 ms and 500 ms after the speed frame.
        // Each one calls sendData only when its delay ends, so BluetoothCore queues the three
        // frames in that order.
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                        force, true);
            }
        }, 250);
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                        sensitivity, true);
            }
        }, 500);
    }
}
