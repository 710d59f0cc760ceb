/*
 * Runs a Bluetooth LE settings screen: unit choice, three seekbars, a riding-mode radio group, and
 * dialogs for name, password and a timed shut-off choice, each of which writes text frames to
 * DeviceService/UUID_DATA through the shared BluetoothCore. initView must run before initEvent,
 * because initEvent attaches listeners to the views, unit_state, mode and bluetoothCore that
 * initView loads. The activity registers itself as a BluetoothEventListener once in initView and
 * removes itself in onDestroy. Incoming notifications set isConnect, move the seekbars and set the
 * preselected shut-off index min. Several fields are shared across callbacks: unit_state in
 * preferences chooses the speed frame table, showDialog stops notifications from moving the
 * seekbars while a confirm dialog is open, and mTimerHandler spaces multi-frame writes 250 ms
 * apart.
 */
package com.lantador.airride.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.core.BluetoothCore.BluetoothState;
import com.lantador.airride.core.BluetoothEventListener;
import com.lantador.airride.utils.Constants;

import java.util.Timer;
import java.util.UUID;

/**
 * One object serves as the click, BLE event, radio-group and seekbar listener, so each callback
 * branches on the view id or characteristic it receives.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener,BluetoothEventListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener{

	private static final String TAG = "SettingActivity";
	/**
	 * Delay in milliseconds between readyToUse and the request to enable UUID_CONFIG
	 * notifications.
	 */
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
	private ImageButton imageButton_km;
	private ImageButton imageButton_mile;
	private boolean isMile=true;
	private RelativeLayout mRl_name,mRl_pwd,mRl_xiumian,mRl_xitong_info,mRl_check_info;
	private ImageView mImage_back;
	private TextView mText_title;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Holds "Mile" or "KM". changeSpeedMile and changeSpeedKm write the preference but not this
	 * field, so onStopTrackingTouch and showSuduDialog reread the preference before using it.
	 */
	private String unit_state;
	private TextView mText_speed_content,mText_speed1,mText_speed2,mText_speed3,mText_speed4,mText_speed5,mText_speed6,
			mText_speed7;

	/**
	 * Gates the rename and password dialogs. deviceConnected, a CODE_OK reply or a valid six-byte
	 * frame sets it; a disconnect or CODE_NG clears it.
	 */
	private boolean isConnect;

	private RadioButton mRadio_beginner,mRadio_inter,mRadio_advanced;
	/**
	 * Created in onStart only when null and cancelled in onDestroy.
	 */
	private  Timer timer;
	private SeekBar mSeekbar_sudu,mSeekbar_force,mSeekbar_sensivity;
	/**
	 * Seekbar positions captured on release in onStopTrackingTouch, then read back by the confirm
	 * dialogs to show the chosen value.
	 */
	private int progress_sudu, progress_force, progress_sensivity;

	/**
	 * Last text received on UUID_CONFIG. Only UUID_CONFIG notifications replace it, so a later
	 * notification on another characteristic is checked against the earlier text.
	 */
	String code_ok;
	private BluetoothCore bluetoothCore;
	/**
	 * Limits the connection toast to one per run of CODE_OK replies; CODE_NG resets it so the next
	 * CODE_OK shows the toast again.
	 */
	private boolean toasted;

	/**
	 * The only function value that showReName acts on.
	 */
	private static final int FUNC_SET_NAME = 1;

	/**
	 * Set in onStart and cleared in onPause. Scan control and CODE_OK/CODE_NG handling run only
	 * while it is true.
	 */
	private boolean isCurrent;

	private String mMode_select;
	private RadioGroup mRadio_group;

	/**
	 * Created in initView on the UI thread, so every delayed runnable posted to it runs on that
	 * thread.
	 */
	private Handler mTimerHandler;

	private AlertDialog.Builder builder;
	/**
	 * Labels of the shut-off dialog; orders holds the frame for the label at the same index, and
	 * both arrays have five entries.
	 */
	private String[] types;
	/**
	 * Row picked in the shut-off dialog, read by CitySetListener when OK is pressed.
	 */
	private int indexWhich;
	private String[] orders;
	/**
	 * Preselected row of the shut-off dialog. It stays 0 until a 0xfa frame arrives and is clamped
	 * to 0..4 so it always indexes types and orders.
	 */
	private int min;
	private AlertDialog dialog_xiumian;
	private String value_psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.addActivity(this);
		// initView has to come first: initEvent dereferences the views and the bluetoothCore that
		// it sets.
		initView();
		initEvent();
	}

	/**
	 * Wires every listener, then restores the stored mode and unit. setDefaultMode writes the
	 * stored mode's frames to the device each time the screen is created.
	 */
	private void initEvent() {
		imageButton_mile.setOnClickListener(this);
		imageButton_km.setOnClickListener(this);
		mRl_name.setOnClickListener(this);
		mRl_pwd.setOnClickListener(this);
		mRl_xiumian.setOnClickListener(this);
		mRl_xitong_info.setOnClickListener(this);
		mRl_check_info.setOnClickListener(this);
		mImage_back.setOnClickListener(this);
		mSeekbar_sudu.setOnSeekBarChangeListener(this);
		mSeekbar_force.setOnSeekBarChangeListener(this);
		mSeekbar_sensivity.setOnSeekBarChangeListener(this);
		mRadio_advanced.setOnClickListener(this);
		mRadio_beginner.setOnClickListener(this);
		mRadio_inter.setOnClickListener(this);
		mRadio_group.setOnCheckedChangeListener(this);
		mText_title.setText(R.string.setting_title);
		setDefaultMode();
		mImage_back.setOnClickListener(this);
		// Each changeSpeed method writes the same unit back to preferences. A stored value other
		// than Mile or KM leaves the labels and seekbar range as the layout defines them.
		if (unit_state.equals("Mile")) {
			changeSpeedMile();
		} else if (unit_state.equals("KM")){
			changeSpeedKm();
		}
	}

	private void initView() {
		imageButton_km= (ImageButton) findViewById(R.id.setting_km);
		imageButton_mile= (ImageButton) findViewById(R.id.setting_mile);
		mRl_name= (RelativeLayout) findViewById(R.id.change_name);
		mRl_pwd= (RelativeLayout) findViewById(R.id.chang_pwd);
		mImage_back= (ImageView) findViewById(R.id.white_top_bar_back);
		mText_title= (TextView) findViewById(R.id.white_top_bar_title);
		// Shares the application-wide preferences; the editor made here is reused by changeSpeedKm
		// and changeSpeedMile.
		preferences=MyApplication.preferences;
		editor=preferences.edit();
		// With no stored unit, the screen starts in Mile.
		unit_state =preferences.getString("unit_state", "Mile");
		mMode_select = preferences.getString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_BEGINNER);


		mText_speed1= (TextView) findViewById(R.id.speed1);
		mText_speed2= (TextView) findViewById(R.id.speed2);
		mText_speed3= (TextView) findViewById(R.id.speed3);
		mText_speed4= (TextView) findViewById(R.id.speed4);
		mText_speed5= (TextView) findViewById(R.id.speed5);
		mText_speed6= (TextView) findViewById(R.id.speed6);
		mText_speed7= (TextView) findViewById(R.id.speed7);
		mText_speed_content= (TextView) findViewById(R.id.setting_speed_content);

		preferences = MyApplication.preferences;
		// bluetoothCore is null on the first pass, so the activity registers as a listener only
		// once; onDestroy removes it.
		if (bluetoothCore== null){
			bluetoothCore = BluetoothCore.getInstance();
			bluetoothCore.addBluetoothEventListener(this);
			Log.e("-------","starScan");
		}
		// types and orders are parallel arrays: the dialog row index chosen for types is used to
		// pick the frame from orders.
		types =new String[]{"10\t\t\t\tMinutes","30\t\t\t\tMinutes","60\t\t\t\tMinutes","90\t\t\t\tMinutes","120\t\t\t\tMinutes",};
		orders =new String[]{"AABF0A07BB","AABF1E05BB","AABF3C05BB","AABF5A05BB","AABF7805BB"};
		mTimerHandler = new Handler();
		mRadio_group = (RadioGroup) findViewById(R.id.setting_radiogroup);
		mRadio_beginner = (RadioButton) findViewById(R.id.radio_beginner);
		mRadio_inter = (RadioButton) findViewById(R.id.radio_inter);
		mRadio_advanced = (RadioButton) findViewById(R.id.radio_advanced);

		//seekbar
		mSeekbar_sudu  = (SeekBar) this.findViewById(R.id.setting_seekbar_sudu);
		mSeekbar_force  = (SeekBar) this.findViewById(R.id.setting_seekbar_force);
		mSeekbar_sensivity = (SeekBar) this.findViewById(R.id.setting_seekbar_steering);

		//休眠时间
		mRl_xiumian= (RelativeLayout) this.findViewById(R.id.setting_shut_time);
		mRl_xitong_info= (RelativeLayout) this.findViewById(R.id.setting_system_info);
		mRl_check_info= (RelativeLayout) this.findViewById(R.id.setting_self_check);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.change_name:
                Log.i("Set_isConnect",String.valueOf(isConnect));
				// Rename and password changes are refused with a toast until isConnect is true.
				if (isConnect) {
					showReName(FUNC_SET_NAME);
				} else {
					Toast.makeText(this, "Please connect your AIR RIDE.", Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.chang_pwd:
				if (isConnect) {
					showRePwdDialog();


					// The same two-character command is written twice, the second time 50 ms later
					// through mTimerHandler, while the password dialog is already showing.
					bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
							new String("RC"));
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							BluetoothCore.getInstance().sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
									new String("RC"));
						}
					}, 50);


				} else {
					Toast.makeText(this, "Please connect your AIR RIDE.", Toast.LENGTH_LONG).show();
				}
				break;


            //单位
            case R.id.setting_mile:
                changeSpeedMile();
                break;


			case R.id.setting_km:
				changeSpeedKm();
				break;



			// Stores the mode, then writes three frames at 0, 250 and 500 ms. Each frame equals an
			// entry of a table in onStopTrackingTouch: speed index 2, force index 1 and
			// sensitivity index 2. The seekbars themselves are not moved.
			case R.id.radio_beginner:
				preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_BEGINNER).commit();
				//速度
				bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String("AA6F0809BB"),true);
				//力矩
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								new String("AA5F0109BB"),true);
					}
				}, 250);
				//灵敏度
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								new String("AA7F0307BB"),true);
					}
				}, 500);

				break;
			// Same pattern as beginner; the frames equal speed index 4, force index 4 and
			// sensitivity index 5 of the onStopTrackingTouch tables.
			case R.id.radio_inter:
				preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_INTERMEDIATE).commit();
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                            new String("AA6F0A08BB"),true);

                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                    new String("AA5F0409BB"),true);
                        }
                    }, 250);
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                    new String("AA7F0607BB"),true);
                        }
                    }, 500);

					Log.i(TAG,"中级模式onclick");

				break;
			// Same pattern; the frames equal speed index 8 (the last Mile entry), force index 6
			// (the last force entry) and sensitivity index 9 (the last sensitivity entry).
			case R.id.radio_advanced:
				preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_ADVANCED).commit();
				//速度
				  bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                        new String("AA6F0E07BB"),true);
				 //力矩
				 mTimerHandler.postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								 new String("AA5F0608BB"),true);
					 }
				 }, 250);
				//灵敏度
				 mTimerHandler.postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								 new String("AA7F0A07BB"),true);
					 }
				 }, 500);

				break;

			case R.id.setting_shut_time:
				showTimerDialog();
				break;

			// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the
			// target in the task instead of stacking another copy on top.
			case R.id.setting_system_info:
				startActivity( new Intent(this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;

			case R.id.setting_self_check:
				startActivity( new Intent(this, CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;

			case R.id.white_top_bar_back:
				this.finish();
				break;
			default:
				break;
		}

	}

	/**
	 * Shows KM labels 6 to 18 in steps of 2 across a max of 12, so each progress step is one unit
	 * and progress p means p + 6. For example, progress 4 is 10, matching showSuduDialog.
	 */
	private void changeSpeedKm(){
		mText_speed_content.setText(getString(R.string.setting_speed_content_km));
		// These two labels must be made visible again because changeSpeedMile hides them.
		mText_speed6.setVisibility(View.VISIBLE);
		mText_speed7.setVisibility(View.VISIBLE);
		mText_speed1.setText("6");
		mText_speed2.setText("8");
		mText_speed3.setText("10");
		mText_speed4.setText("12");
		mText_speed5.setText("14");
		mText_speed6.setText("16");
		mText_speed7.setText("18");
		// setMax clamps a higher current progress, and onStopTrackingTouch relies on this range:
		// the KM table has 13 entries for progress 0..12.
		mSeekbar_sudu.setMax(12);
		imageButton_km.setSelected(true);
		imageButton_mile.setSelected(false);
		editor.putString("unit_state", "KM");

		// commit writes synchronously, so a reread in onStopTrackingTouch sees the new unit.
		editor.commit();

	}

	/**
	 * Shows Mile labels 4 to 12 across a max of 8, so progress p means p + 4; the Mile frame table
	 * has 9 entries for progress 0..8.
	 */
	private void changeSpeedMile(){
		mText_speed_content.setText(getString(R.string.setting_speed_content_mi));
		mText_speed1.setText("4");
		mText_speed2.setText("6");
		mText_speed3.setText("8");
		mText_speed4.setText("10");
		mText_speed5.setText("12");
		// Switching from KM at progress 10 leaves the bar clamped at 8.
		mSeekbar_sudu.setMax(8);
		// GONE rather than INVISIBLE, so the five remaining labels take up the freed space.
		mText_speed6.setVisibility(View.GONE);
		mText_speed7.setVisibility(View.GONE);
		imageButton_km.setSelected(false);
		imageButton_mile.setSelected(true);
		editor.putString("unit_state", "Mile");

		editor.commit();
	}


	@Override
	protected void onStart() {
		super.onStart();

		isCurrent = true;

		// A Timer kept from an earlier start is reused rather than replaced.
		if (timer == null) timer=new Timer();
	}


	@Override
	protected void onPause() {
		super.onPause();

		isCurrent = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// timer is non-null here once onStart has run at least once.
		timer.cancel();
		bluetoothCore.removeBluetoothEventListener(this);
	}

	@Override
	public void deviceFound(BluetoothDevice device, int rssi, byte[] record) {

	}

	@Override
	public void connectingToDevice(BluetoothDevice device) {
		// While this screen is visible, a connection attempt stops scanning and marks the shared
		// state Connected straight away.
		if (isCurrent){
			bluetoothCore.stopScan();
			bluetoothCore.setBluetoothState(BluetoothState.Connected);
		}
	}

	@Override
	public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        isConnect = true;
	}

	@Override
	public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
		// Scanning restarts only while this screen is visible; isConnect is cleared either way.
		if (isCurrent){
			bluetoothCore.startScan();
			bluetoothCore.setBluetoothState(BluetoothState.Disconnected);
		}
        isConnect = false;
	}

	@Override
	public void deviceCleared() {

	}

	@Override
	public void readyToUse(BluetoothGatt gatt) {

		// Waits 100 ms, then enables UUID_CONFIG notifications only if the shared state is still
		// Connected, so a disconnect in that window skips the request.
		mTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bluetoothCore.getBluetoothState() == BluetoothState.Connected){
					bluetoothCore.setNotificationForCharacteristic(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_CONFIG, true);
				}
			}
		}, SET_NOTIFICATION_TIME_INTERVAL);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public void receivedNewValueForCharacteristic(BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch,
			String strValue, int intValue, byte[] rawValue, String timestamp, int eventSource) {
		// Handles the incoming value in three stages: text replies on UUID_CONFIG, then connection
		// replies while the screen is visible, then six-byte binary frames from any
		// characteristic.
		UUID uuid = ch.getUuid();

		if (uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)){
			// The bytes are decoded with the platform default charset and compared as whole
			// strings, so any extra byte makes the comparison fail.
			code_ok = new String(rawValue);
			if ("SETNAMEOK".equals(code_ok)) {
				Toast.makeText(this, R.string.setting_rename_success, Toast.LENGTH_SHORT).show();
			}
		}
		// code_ok may be stale here when this notification came on another characteristic.
		if (isCurrent){
			Log.d(TAG, "code_ok..............................."+code_ok);
			if ("CODE_OK".equals(code_ok)) {
                isConnect=true;
                if (!toasted) {
                    Toast.makeText(this, R.string.toast_conect_success, Toast.LENGTH_SHORT).show();
                    // The state is marked Connected only on the first CODE_OK of a run, together
                    // with the toast.
                    bluetoothCore.setBluetoothState(BluetoothState.Connected);
                    toasted=true;
                }
            }else if ("CODE_NG".equals(code_ok)) {
				Log.e(TAG, "CODE_NG");
				toasted=false;
                isConnect=false;
			}
		}

		// Only a 6-byte frame that starts with 0xaa and ends with 0xbb is parsed. Byte 1 selects
		// the command and bytes 2 and 3 carry its value. Every other notification but the
		// connection confirmation CODE_OK, whatever its characteristic, clears isConnect.
		if((rawValue.length==6) && ((rawValue[0]& 0xff) == 0xaa) && ((rawValue[5]& 0xff) == 0xbb)){
            isConnect=true;
			int command = rawValue[1] & 0xff;
			int valueH = rawValue[2] & 0xff;
			int valueL = rawValue[3] & 0xff;

			// Both bytes are padded to two hex digits so that substring(1, 2) below always has a
			// second character. Without the padding, valueH 5 would give "5" and the substring
			// would throw.
			String valueHi = Integer.toHexString(valueH);
			if (valueHi.length() < 2) {
				valueHi = "0" + valueHi;
			}
			String valueLi = Integer.toHexString(valueL);
			if (valueLi.length() < 2) {
				valueLi = "0" + valueLi;
			}

			switch (command) {
				case 0xf6:
					// each hex digit carries one setting: force, speed step, sensitivity
					Log.i("valueH",valueHi +"");
					Log.i("valueL",valueLi +"");
					// Example: valueH 0x35 and valueL 0x84 give aa "3", bb "5", cc "8" and dd "4".
					// The force bar goes to 5, the speed bar to 5 and the sensitivity bar to 7.
					String aa =valueHi.substring(0, 1);
					String bb =valueHi.substring(1, 2);
					String cc =valueLi.substring(0, 1);
					String dd =valueLi.substring(1, 2);

					int ia =Integer.parseInt(aa,16);
					Log.i("ia",ia+"");
					int ib =Integer.parseInt(bb,16);
					Log.i("ib",ib+"");
					int ic =Integer.parseInt(cc,16);
					Log.i("ic",ic+"");
					// Clamping to 1..10 keeps ic - 1 within 0..9, the ten entries of the
					// sensitivity table.
					if (ic > 10)
						ic = 10;
					else if (ic < 1)
						ic = 1;

					Log.i(TAG,"value="+aa+bb+cc+dd);
					int id =Integer.parseInt(dd,16);


					Log.i(TAG,"progress_sudu--------------"+ib
							+"------"+id+"-------"+ic+"---------------"+dd);

					// While a confirm dialog is open, the device's report does not move the bars,
					// so the value under confirmation stays visible.
					if(!showDialog){
						mSeekbar_force.setProgress(ib);
						// A digit above 0xb becomes -1, which puts the bar at 0; any other digit d
						// puts it at d + 1. setProgress clamps to the bar's max, so under Mile the
						// digits 8 to b all show 8.
						if (id > 0xb)
							id=-1;
						mSeekbar_sudu.setProgress(id+1);
						mSeekbar_sensivity.setProgress(ic-1);
					}

				break;

				case 0xfa:

					// Example: valueH 60 gives index 2 and 120 gives index 4; anything from 150 up
					// is clamped to 4.
					min = valueH / 30;
					if (min < 0)
						min = 0;
					else if (min > 4)
						min = 4;

					break;

				default:
					break;

			}
		}
        else if (!"CODE_OK".equals(code_ok)) {
            isConnect=false;
        }
	}

	@Override
	public void gotNotification(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

	}

	@Override
	public void completeToWrite(boolean result, BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {

	}

	@Override
	public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

	}


	/**
	 * Preselects min and resets indexWhich to it, so pressing OK without tapping a row writes the
	 * preselected frame.
	 */
	private void showTimerDialog() {
		View v = View.inflate(this, R.layout.dialog_set_time, null);
        // This local builder is the one used; the builder field is not touched.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCustomTitle(v);
        builder.setSingleChoiceItems(types, min, dialogChoiseListener);
		indexWhich = min;
		builder.setPositiveButton(R.string.label_common_ok, new CitySetListener());
		builder.setNegativeButton(R.string.label_common_cancel, new NegativeListener());
		dialog_xiumian = builder.create();
		dialog_xiumian.setCanceledOnTouchOutside(true);
		dialog_xiumian.show();

	}


	/**
	 * Only records the tapped row; the frame is written when OK is pressed, through
	 * CitySetListener.
	 */
	private DialogInterface.OnClickListener dialogChoiseListener=new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			indexWhich=which;
			Log.e("orderwhich", which+"");

		}
	};

	/**
	 * Mirrors the radio click handling for the stored mode: it checks that button and writes the
	 * same three frames at 0, 250 and 500 ms. A mode string that matches none of the three leaves
	 * the buttons alone and writes nothing.
	 */
	private void setDefaultMode() {
		if (mMode_select.equals(Constants.PREFERENCE_MODE_BEGINNER)){
			mRadio_beginner.setChecked(true);
			mRadio_inter.setChecked(false);
			mRadio_advanced.setChecked(false);
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                new String("AA6F0809BB"),true);
       //力矩
       mTimerHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
               bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                       new String("AA5F0109BB"),true);
           }
       }, 250);
       //灵敏度
       mTimerHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
               bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                       new String("AA7F0307BB"),true);
           }
       }, 500);
		}
		else if (mMode_select.equals(Constants.PREFERENCE_MODE_INTERMEDIATE)){
			mRadio_beginner.setChecked(false);
			mRadio_inter.setChecked(true);
			mRadio_advanced.setChecked(false);
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                    new String("AA6F0A08BB"),true);
        //力量
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                        new String("AA5F0409BB"),true);
            }
        }, 250);
        //灵敏度
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                        new String("AA7F0607BB"),true);
            }
        }, 500);
		}
		else if (mMode_select.equals(Constants.PREFERENCE_MODE_ADVANCED)) {
			mRadio_beginner.setChecked(false);
			mRadio_inter.setChecked(false);
			mRadio_advanced.setChecked(true);
            //速度
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                    new String("AA6F0E07BB"),true);
            //力矩
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                            new String("AA5F0608BB"),true);
                }
            }, 250);
            //灵敏度
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                            new String("AA7F0A07BB"),true);
                }
            }, 500);
		}


	}
	private Dialog setting_dialog;
	/**
	 * True while a speed, force or sensitivity confirm dialog is open; both of that dialog's
	 * buttons clear it.
	 */
	private boolean showDialog;
	/**
	 * Asks for confirmation before writing str. Pressing OK writes it and closes the dialog.
	 * Pressing cancel writes nothing and leaves the seekbar where the user released it.
	 */
	private void  showSuduDialog(final String str){

		Log.i(TAG,"showSuduDialog="+str);
		// Reread so the displayed value matches the table that onStopTrackingTouch chose. Example:
		// Mile with progress 3 shows 7 and the Mile unit; KM with progress 3 shows 9.
		unit_state =preferences.getString("unit_state", "Mile");
		showDialog=true;
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warnning);
		TextView tv_speed_text= (TextView) dialog.findViewById(R.id.tv_speed_text);
		tv_speed_text.setText(R.string.seekbar_highest_speed);
		if (unit_state.equals("Mile")) {
			String speed_unit = getResources().getString(R.string.main_speed_unit_mi);
			TextView tv_speed_value= (TextView) dialog.findViewById(R.id.tv_speed_value);
			tv_speed_value.setText((progress_sudu+4)+" "+speed_unit);
		}
		else if (unit_state.equals("KM")){
			String speed_unit = getResources().getString(R.string.main_speed_unit_km);
			TextView tv_speed_value= (TextView) dialog.findViewById(R.id.tv_speed_value);
			tv_speed_value.setText((progress_sudu+6)+" "+speed_unit);
		}

		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String(str),true);

				dialog.dismiss();
				showDialog=false;


			}
		});

		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialog=false;
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();


	}

	/**
	 * Same confirm flow as showSuduDialog; the displayed value is the raw force progress.
	 */
	private void  showForceDialog(final String str){
		showDialog=true;
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warnning);
		TextView tv_speed_text= (TextView) dialog.findViewById(R.id.tv_speed_text);
		tv_speed_text.setText(R.string.seekbar_force);

		TextView tv_speed_value= (TextView) dialog.findViewById(R.id.tv_speed_value);
		tv_speed_value.setText(progress_force+"");

		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String(str),true);
				dialog.dismiss();
				showDialog=false;
			}
		});

		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialog=false;

			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();


	}

	/**
	 * Same confirm flow; the value is shown as progress + 1, so positions 0..9 read 1..10, the
	 * same scale as the ic digit in received frames.
	 */
	private void  showSensivityDialog(final String str){
		showDialog=true;
		final Dialog dialog=new Dialog(this);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.setTitle(R.string.warnning);
		TextView tv_speed_text= (TextView) dialog.findViewById(R.id.tv_speed_text);
		tv_speed_text.setText(R.string.seekbar_sensivity);

		TextView tv_speed_value= (TextView) dialog.findViewById(R.id.tv_speed_value);
		tv_speed_value.setText((progress_sensivity+1)+"");

		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String(str),true);


				dialog.dismiss();
				showDialog=false;
			}
		});

		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDialog=false;

			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();


	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Runs once when a drag ends, so each drag opens a single confirm dialog. The progress is used
	 * as an index into the matching frame table.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()){
			case R.id.setting_seekbar_sudu:
				unit_state =preferences.getString("unit_state", "Mile");
				progress_sudu = mSeekbar_sudu.getProgress();

				Log.i(TAG ,"progress_sudu=="+progress_sudu);
				// The index must fit the unit's table: 9 Mile entries for max 8 and 13 KM entries
				// for max 12. Any other stored unit opens no dialog.
				if (unit_state.equals("Mile")) {
					String[] progressm_sudu = {"AA6F0608BB","AA6F0707BB","AA6F0809BB","AA6F0908BB","AA6F0A08BB","AA6F0B07BB",
							"AA6F0C08BB", "AA6F0D07BB", "AA6F0E07BB"};
					showSuduDialog(progressm_sudu[progress_sudu]);
				}
				else if (unit_state.equals("KM")){
					String[] progressm_sudu = {"AA6F0608BB","AA6F0707BB","AA6F0809BB","AA6F0908BB","AA6F0A08BB","AA6F0B07BB",
							"AA6F0C08BB", "AA6F0D07BB", "AA6F0E07BB","AA6F0F06BB","AA6F1009BB","AA6F1108BB","AA6F1208BB"};
					showSuduDialog(progressm_sudu[progress_sudu]);
				}
				break;
			case R.id.setting_seekbar_force:
				progress_force = mSeekbar_force.getProgress();

				// Seven force frames, indexed by the force bar's progress.
				String[] progressp_force = {"AA5F000ABB","AA5F0109BB","AA5F0209BB", "AA5F0308BB", "AA5F0409BB", "AA5F0508BB", "AA5F0608BB"};

				showForceDialog(progressp_force[progress_force]);
				break;
			case R.id.setting_seekbar_steering:
				progress_sensivity = mSeekbar_sensivity.getProgress();
				// Ten sensitivity frames, indexed by the sensitivity bar's progress.
				String[] progresso_sensivity = {"AA7F0108BB","AA7F0208BB","AA7F0307BB","AA7F0408BB","AA7F0507BB","AA7F0607BB",
						"AA7F0706BB","AA7F0808BB","AA7F0907BB","AA7F0A07BB"};

				showSensivityDialog(progresso_sensivity[progress_sensivity]);
				break;

			default:
				break;
		}
	}


	/**
	 * Fires whenever the checked button changes, whether by touch or by setChecked. Each case
	 * stores the mode and writes the same three frames as the matching onClick case.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.radio_beginner:
				preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_BEGINNER).commit();
				//速度
				bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String("AA6F0809BB"),true);
				//力矩
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								new String("AA5F0109BB"),true);
					}
				}, 250);
				//灵敏度
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								new String("AA7F0307BB"),true);
					}
				}, 500);
				break;


			case R.id.radio_inter:
				preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_INTERMEDIATE).commit();
				 bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String("AA6F0A08BB"),true);

				//力量
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								new String("AA5F0409BB"),true);
					}
				}, 250);
				//灵敏度
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
								new String("AA7F0607BB"),true);
					}
				}, 500);

				Log.i(TAG,"中级模式oncheck");
				break;

			case R.id.radio_advanced:
				preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_ADVANCED).commit();
				//速度
				bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
						new String("AA6F0E07BB"),true);
                //力矩
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                new String("AA5F0608BB"),true);
                    }
                }, 250);
                //灵敏度
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                new String("AA7F0A07BB"),true);
                    }
                }, 500);
				break;

			default:
				break;
		}
	}


	private AlertDialog mCurrentDlg;

	/**
	 * Only FUNC_SET_NAME builds a dialog; any other value just closes the current one.
	 */
	private void showReName(int whichFunc){
        // mCurrentDlg is shared with showRePwdDialog, so opening either dialog closes the other
        // one first.
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }
        if (whichFunc == FUNC_SET_NAME) {
            final boolean setName = (whichFunc == FUNC_SET_NAME);
            final EditText editValue = new EditText(this);
            editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!setName) {
                editValue.setKeyListener(new NumberKeyListener() {

                    @Override
                    public int getInputType() {
                        return android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        String acceptedString = "0123456789";
                        char[] acceptedChars = new char[acceptedString.length()];
                        acceptedString.getChars(0, acceptedString.length(), acceptedChars, 0);
                        return acceptedChars;
                    }

                });
            } else {
                // Name entry accepts only ASCII letters and digits, with a weighted length of at
                // most 10.
                editValue.setKeyListener(new NumberKeyListener() {

                    @Override
                    public int getInputType() {
                        return android.text.InputType.TYPE_CLASS_TEXT;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        String acceptedString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                        char[] acceptedChars = new char[acceptedString.length()];
                        acceptedString.getChars(0, acceptedString.length(), acceptedChars, 0);
                        return acceptedChars;
                    }

                });
                lengthFilter(this, editValue, 10, R.string.name_length_tip);
            }
            mCurrentDlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.label_main_menu_rename)
                    .setCancelable(true)
                    .setView(editValue)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        private String address;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Surrounding spaces are trimmed. A blank entry shows a toast and
                            // writes nothing.
                            String value = editValue.getText().toString().trim();
                            if (value.isEmpty()) {
                                Toast.makeText(getApplicationContext(), R.string.empty_name,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                if (setName) {
                                    // The name is written with an "SN+" prefix. The success toast
                                    // is shown at once, without waiting for the SETNAMEOK reply
                                    // handled in receivedNewValueForCharacteristic.
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                            new String("SN+" + value));
                                            Toast.makeText(getApplicationContext(), R.string.setting_rename_success,
                                                    Toast.LENGTH_LONG).show();
                                } else {
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                            new String("SC+" + value));
                                            Toast.makeText(getApplicationContext(), R.string.setting_rename_success,
                                                    Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    })
                    .create();
            mCurrentDlg.setCanceledOnTouchOutside(false);
            mCurrentDlg.show();
        }
    }
	// 打开输入框弹框
	private void showRePwdDialog(){

		// Requests the soft keyboard and resizes the window so the input dialog stays above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }

        final EditText editValue = new EditText(this);
        editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Password entry accepts only digits 0 to 9, with at most 6 of them.
        editValue.setKeyListener(new NumberKeyListener() {

            @Override
            public int getInputType() {
                return android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }

            @Override
            protected char[] getAcceptedChars() {
                String acceptedString = "0123456789";
                char[] acceptedChars = new char[acceptedString.length()];
                acceptedString.getChars(0, acceptedString.length(), acceptedChars, 0);
                return acceptedChars;
            }

        });
        lengthFilter(this, editValue, 6, R.string.passwd_length_tip);

        mCurrentDlg = new AlertDialog.Builder(this)
                .setTitle(R.string.blt_set_repassword)
				.setCancelable(true)
                .setView(editValue)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
						mHandler.sendEmptyMessage(4);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    private String address;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                            // The trimmed entry is kept in value_psw. A blank entry shows a toast;
                            // otherwise it is written with an "SC+" prefix and a result toast is
                            // shown at once.
                            value_psw = editValue.getText().toString().trim();
                            if (value_psw.isEmpty()) {
                                Toast.makeText(getApplicationContext(), R.string.empty_passwd,
                                        Toast.LENGTH_LONG).show();
                            } else {

                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
                                        new String("SC+"+value_psw));
                                Toast.makeText(getApplicationContext(), R.string.label_main_menu_renpwd_result,
                                        Toast.LENGTH_LONG).show();
                            }
                    }
                })
                .create();
        mCurrentDlg.setCanceledOnTouchOutside(false);
        mCurrentDlg.show();

		// mHandler has cases only for what values 1 to 3, so message 4 matches none of them.
		mHandler.sendEmptyMessage(4);
	}


	//蓝牙名字最长为10位 字母和数字的组合，数字密码最长为6位。
	public static void lengthFilter(final Context context,
			final EditText editText, final int max_length, final int err_msg) {
		// setFilters replaces any filters already on the field with this single one.
		InputFilter[] filters = { new InputFilter.LengthFilter(max_length) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The text the field would hold after the change is measured: dest with its
				// replaced range swapped for the incoming source. The insertion is dropped, with a
				// toast, if that text's weighted length is above max_length. This override does not
				// call the LengthFilter superclass, so the limit passed to the superclass
				// constructor is not applied.
				int destLen = getCharacterNum(dest.toString()) - getCharacterNum(dest.subSequence(dstart, dend).toString())
						+ getCharacterNum(source.subSequence(start, end).toString());
				// Example with max_length 6: dest "12345" plus an incoming "67" measures 5 + 2 =
				// 7, so the whole insertion is dropped rather than trimmed to fit.
				if (destLen > max_length) {
					Toast.makeText(context, err_msg, Toast.LENGTH_SHORT)
							.show();
					source = "";
				}

				return source;
			}
		} };
		editText.setFilters(filters);

	}
	/**
	 * Weighted length: each char counts once, and each char that getChineseNum counts adds one
	 * more. Null or empty gives 0 without calling getChineseNum.
	 */
	public static int getCharacterNum(final String content) {
		return null == content || "".equals(content) ? 0
				: (content.length() + getChineseNum(content));
	}
	// counts characters that do not fit in a single byte
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// The byte cast keeps the low 8 bits, and casting back to char sign-extends, so only
			// chars 0x00 to 0x7F come back unchanged. For example, "ab" followed by U+00E9 gives 3
			// + 1 = 4.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}


	/**
	 * Positive button of the dialog built by showTimerDialog.
	 */
	class CitySetListener implements android.content.DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// indexWhich starts at the preselected entry and changes when an item is tapped.
			// orders and types must stay the same length and order.
			bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA,
					orders[indexWhich],true);
		}

	}

	/**
	 * Cancel button of that dialog; it only closes it and writes nothing.
	 */
	class NegativeListener implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Built as a field initializer, so it is bound to the looper of the thread that creates the
	 * activity. Cases 1 to 3 each check one mode button and uncheck the other two. When the newly
	 * checked button was unchecked, the change also reaches onCheckedChanged, which stores the
	 * mode and writes its frames.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					mRadio_beginner.setChecked(true);
					mRadio_inter.setChecked(false);
					mRadio_advanced.setChecked(false);
					break;

				case 2:
					mRadio_beginner.setChecked(false);
					mRadio_inter.setChecked(true);
					mRadio_advanced.setChecked(false);
					break;

				case 3:
					mRadio_beginner.setChecked(false);
					mRadio_inter.setChecked(false);
					mRadio_advanced.setChecked(true);
					break;
		}
		}
	};



}
