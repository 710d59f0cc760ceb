/*
 * Displays a device self-check over Bluetooth LE: ten text views show OK or fault for the first
 * ten status entries of each notification. It registers once with the shared BluetoothCore in
 * onStart, sends one command on each start and another on each stop, and unregisters in onDestroy.
 * When the link reports readyToUse it waits 1.5 seconds and, if still connected, subscribes to
 * UUID_CONFIG notifications; each notification is decoded to hex strings and mapped onto the views
 * on the UI thread.
 */
package com.lantador.airride.activity;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CheckInfoActivity extends AppCompatActivity implements BluetoothEventListener, View.OnClickListener {
	private ImageView mImage_back;
	private TextView mText_title;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private TextView mText4;
	private TextView mText5;
	private TextView mText6;
	private TextView mText7;
	private TextView mText8;
	private TextView mText9;
	private TextView mText10;
	private BluetoothCore bluetoothCore;
	private static final String TAG = "CheckInfoActivity";
	/**
	 * Delay in milliseconds between readyToUse and the notification subscription.
	 */
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
	private Handler mTimerHandler;
	/**
	 * value, hexValue and hexValues are scratch state for decoding one notification; hexValues is
	 * reset at the start of each message.
	 */
	private int value;
	private String hexValue = "";
	private String hexValues = "";
	/**
	 * Result views in display order; decoded entry i updates resultList.get(i), so the order of
	 * the adds fixes which view shows which entry.
	 */
	private List<TextView> resultList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_info);
		//屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		initEvent();
	}

	private void initEvent() {
		mText_title.setText(R.string.self_check_title);
		mImage_back.setOnClickListener(this);
	}

	private void initView() {
		mText_title = (TextView) findViewById(R.id.white_top_bar_title);
		mImage_back = (ImageView) findViewById(R.id.white_top_bar_back);
		mText1 = (TextView) findViewById(R.id.resul1);
		mText2 = (TextView) findViewById(R.id.resul2);
		mText3 = (TextView) findViewById(R.id.resul3);
		mText4 = (TextView) findViewById(R.id.resul4);
		mText5 = (TextView) findViewById(R.id.resul5);
		mText6 = (TextView) findViewById(R.id.resul6);
		mText7 = (TextView) findViewById(R.id.resul7);
		mText8 = (TextView) findViewById(R.id.resul8);
		mText9 = (TextView) findViewById(R.id.resul9);
		mText10 = (TextView) findViewById(R.id.resul10);
		resultList = new ArrayList<TextView>();
		resultList.add(mText1);
		resultList.add(mText2);
		resultList.add(mText3);
		resultList.add(mText4);
		resultList.add(mText5);
		resultList.add(mText6);
		resultList.add(mText7);
		resultList.add(mText8);
		resultList.add(mText9);
		resultList.add(mText10);
		// A Handler made here binds to the main thread's looper, so the delayed subscribe runs on
		// the main thread.
		mTimerHandler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.white_top_bar_back:
				finish();
				break;
		}

	}

	/**
	 * The empty callbacks exist to satisfy BluetoothEventListener; this screen reacts only to
	 * readyToUse and new characteristic values.
	 */
	@Override
	public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null test keeps the listener from being added twice when a stopped activity starts
		// again; it stays registered until onDestroy.
		if(null == bluetoothCore) {
			bluetoothCore = BluetoothCore.getInstance();
			bluetoothCore.addBluetoothEventListener(this);
		}
		// Sent on every start. It is paired with the command sent in onStop.
		bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "AA8F010ABB",true);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Sent on stop, so a pause that leaves the screen visible keeps self-check reporting on.
		bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "AA8F000BBB",true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here rather than in onStop means callbacks still arrive while the activity
		// is stopped.
		BluetoothCore.getInstance().removeBluetoothEventListener(this);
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
		// delay时间后，检测蓝牙连接状态是否正常, 如果正常则填上UUID 进行订阅通知
		mTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The state is checked when the delay ends, as the link may drop in between; if
				// not Connected, nothing is subscribed and no retry is scheduled.
				if(bluetoothCore.getBluetoothState() == BluetoothCore.BluetoothState.Connected){
					bluetoothCore.setNotificationForCharacteristic(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_CONFIG, true);
				};
			}
		}, SET_NOTIFICATION_TIME_INTERVAL);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, final String strValue, int intValue, final byte[] rawValue, String timestamp, int dataMode) {
		final UUID uuid = ch.getUuid();
		// Views may be touched only on the main thread, so decoding and display are posted there,
		// using the captured final uuid, strValue and rawValue.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// UUID 根据传入的UUID, 因为可以订阅多组不同的UUID通知回调
				if (uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)){
					// Payloads of six bytes or fewer are ignored, and byte 0 is skipped.
					if (rawValue.length >6) {
						Log.d(TAG, "strValue" + strValue);
						hexValues = "";
						for (int i = 1; i < rawValue.length; i++) {
							// Masking with 0xFF reads the byte as unsigned, and toHexString adds
							// no padding: bytes 0x10, 0x01, 0xFF give "10,1,ff,".
							value = rawValue[i]&0xFF;
							hexValue =  Integer.toHexString(value);
							Log.d(TAG, "a-------------" + hexValue);
							hexValues = hexValues + hexValue +",";
						}
						// split drops the trailing empty entry; only the first ten entries are
						// used, and a seven-byte payload yields six, leaving views 7 to 10
						// unchanged.
						String[] result = hexValues.split(",");
						for (int i = 0; i < 10 && i < result.length; i++) {
							Log.d(TAG, result[i]);
							// Only the last hex digit decides: "0" or "10" shows OK, "1" or "21"
							// shows fault in red. Any other last digit leaves the view unchanged.
							// OK sets the layout's black back, so a view turned red does not stay
							// red after a later OK.
							if (result[i].endsWith("0")){
								resultList.get(i).setTextColor(Color.BLACK);
								resultList.get(i).setText(getString(R.string.ok));
							}else if (result[i].endsWith("1")){
								resultList.get(i).setTextColor(Color.RED);
								resultList.get(i).setText(R.string.fault);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

	}

	@Override
	public void completeToWrite(boolean isSuccess, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String desc) {

	}

	@Override
	public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

	}


}
