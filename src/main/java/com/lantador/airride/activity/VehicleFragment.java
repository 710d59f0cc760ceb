/*
 * Drives the main dashboard of a Bluetooth LE vehicle: it finds the device, unlocks it with a
 * stored numeric code, then turns status frames into speed, battery, trip and button readings. A
 * one-second Timer posts message 8 to mHandler, which restarts scanning through the shared
 * BluetoothCore. The listener callbacks deviceFound, deviceConnected and readyToUse send "CODE="
 * plus the code saved under the device address, then "GETDEVID". Replies on UUID_CONFIG come back
 * through receivedNewValueForCharacteristic. CODE_OK and CODE_NG update the saved-device set and
 * may open the re-entry dialog, and 6-byte frames refresh the views. initView must run before
 * onResume, because it sets preferences, the views and the first timer.
 */
package com.lantador.airride.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.core.BluetoothEventListener;
import com.lantador.airride.core.DiscoverActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Acts as its own touch listener for swipes, its own BluetoothCore event listener and its own
 * click listener. Every callback reads and writes the flags and views held in its fields.
 */
public class VehicleFragment extends Fragment implements View.OnTouchListener ,
        BluetoothEventListener,View.OnClickListener{
    private static final String TAG = "VehicleFragment";
    /**
     * Delay in milliseconds that readyToUse waits before it enables notifications on UUID_CONFIG.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    private ViewFlipper mViewFlipper;//将要被轮换显示的View
    private RadioGroup mRgoup;
    private ImageView mImage_you;
    private ImageView mImage_zuo;
    /**
     * The swipe handler keeps this between 1 and 2, one value per ViewFlipper page. The arrow
     * clicks set it directly.
     */
    private int currentIndex = 1;//当前View下标
    /**
     * X position recorded on ACTION_DOWN and compared with touchUpX on ACTION_UP to decide the
     * swipe direction.
     */
    private float touchDownX;
    private float touchUpX;
    private ImageView mImage_dianliang;
    private TextView mTextView_dianliang;
    private TextView mTextView_dangtian_licheng;
    private TextView mTextView_leiji_licheng;
    private TextView mTextView_speed;
    private ImageView mImage_bluetooth;
    private ImageView mImage_sudu_zhizhen;
    private ImageButton imageButton_kaiguan;
    private ImageView mImage_setting;
    private RelativeLayout mRl_light;
    private RelativeLayout mRL_control;
    private RelativeLayout mRl_mode;
    private TextView mTextView_danwei;
    private TextView mTextView_dangtian_licheng_danwei;
    private TextView mTextView_leiji_licheng_danwei;
    private ImageView mImage_mabiao;
    private View rootView;
    /**
     * Taken from MyApplication in initView. Per-device codes are stored under the device address
     * as key, and the saved address set is stored under "device_saved".
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Code the user typed into the re-entry dialog. After CODE_OK it is saved under the device
     * address, and it is reset to null on disconnect.
     */
    private String value_psw;
    private AlertDialog mCurrentDlg;
    /**
     * Makes sure the success toast and the Connected state change happen once per successful
     * unlock. CODE_NG clears it.
     */
    private boolean toasted;
    private int[] batteryIconArray;
    private TextView mTextView_lights;
    private TextView mTextView_control;
    private TextView mTextView_mode;
    private ConnectivityManager cm;
    /**
     * Set when the user confirms the re-entry dialog. The second to fourth CODE_NG replies act
     * only while it is true, and each of them clears it again.
     */
    private boolean isClick;
    private boolean isCurrent;
    /**
     * True while the dialog from showDisconnect is open, so repeated disconnect events do not
     * stack copies of it. Only that dialog's OK button clears it.
     */
    private boolean alreadyShow;
    private ImageButton imageButton_control;
    private ImageButton imageButton_light;
    private ImageButton imageButton_mode;
    /**
     * Addresses of devices that have been unlocked before. readyToUse sends a stored code only for
     * addresses found here.
     */
    private Set<String> siteno;
    private boolean onceShow;
    private boolean isStart;
    private BluetoothCore bluetoothCore;
    private MainActivity mainActivity;
    private boolean isZhaoMing;
    private boolean isConnect;
    private boolean isDaShuangLun;
    private boolean isShouBa;
    private boolean isXiaoShuangLun;
    private boolean isNiuNiu = true;
    private boolean isZhuli = false;
    /**
     * Created in initView. It schedules the delayed code and GETDEVID writes that follow discovery
     * and readyToUse.
     */
    private Handler mTimerHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * startScan runs there and not on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted once a second by the TimerTask. Scanning restarts only while the adapter
                // reports Bluetooth as open.
                case 8:
                    if (bluetoothCore == null || !bluetoothCore.isBluetoothOpen()) {
                        return;
                    } else {
                        bluetoothCore.startScan();
                        Log.d("devices", "bluetoothOpen=" + bluetoothCore.getAdapter().getState());
                    }
                    break;
            }
        }
    };
    private BigDecimal bigDecimal;
    /**
     * Two-digit lowercase hex strings of the last frame's high and low data bytes. The zero
     * padding makes substring(0, 1) always the upper nibble.
     */
    String valueHi;
    String valueLi;
    /**
     * Number of consecutive CODE_NG replies, clamped to 4. The cancel button of the re-entry
     * dialog resets it to 0.
     */
    private int count_i;
    private String unit_state;
    /**
     * Factor applied to every speed and distance value. 1 leaves the device value unchanged for
     * the KM display, and 0.6213712 scales it for the Mile display.
     */
    private double num = 1;
    /**
     * Index into speedPicMi, computed from the scaled speed in the 0xF1 case.
     */
    private int picCount = 0;
    /**
     * Filled in initView with 43 needle images, so valid picCount values run from 0 to 42.
     */
    List<Integer> speedPicMi;//英里速度指针图标的资源文件

    @Override
    public void onStart() {
        super.onStart();
        // Disconnect dialogs and code replies are handled only while this is true; onPause clears
        // it.
        isCurrent = true;
        if (bluetoothCore == null) {
            //初始化蓝牙对象
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(getActivity());
            //添加一个数据变化监听器
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------", "starScan");
        }
        // 如果当前未连接，设置为主界面背景
        if (bluetoothCore.getBluetoothState() !=
                BluetoothCore.BluetoothState.Connected) {
            // Keeps the core in main-screen mode while no device is connected.
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        unit_state = preferences.getString("unit_state", "Mile");
        if (unit_state.equals("Mile")) {
            // Mile mode: a value of 10 from the device is shown as 6.2 on the mph scale, with the
            // dial image for that scale.
            num = 0.6213712;
            mTextView_danwei.setText("mph");
            mTextView_dangtian_licheng_danwei.setText(R.string.odo_mile);
            mTextView_leiji_licheng_danwei.setText(R.string.trip_mile);
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_7);
        } else if (unit_state.equals("KM")) {
            num = 1;
            mTextView_danwei.setText("kmh");
            mTextView_dangtian_licheng_danwei.setText(R.string.odo_km);
            mTextView_leiji_licheng_danwei.setText(R.string.trip_km);
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_14);
        }
        // Normally skipped, because onStart has already created the core. It only matters if
        // onStart left bluetoothCore null.
        if (bluetoothCore == null) {
            //初始化蓝牙对象
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(getActivity());
            //添加一个数据变化监听器
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------", "starScan");
        }
        // 如果当前未连接，设置为主界面背景
        if (bluetoothCore.getBluetoothState() !=
                BluetoothCore.BluetoothState.Connected) {
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);
        }
        // onPause cancelled the scan timer: schedule it again
        if (timer == null) {
            // On the first resume the timer created in initView is still set, so no second scan
            // timer is added.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (cm != null) {
                        mHandler.sendEmptyMessage(8);
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isCurrent = false;
        timer.cancel();
        timer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BluetoothCore.getInstance().removeBluetoothEventListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vehicle_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initEvent();
    }

    /**
     * Routes the flipper's touches to onTouch and every button's clicks to onClick.
     */
    private void initEvent() {
        mViewFlipper.setOnTouchListener(this);
        mImage_zuo.setOnClickListener(this);
        mImage_you.setOnClickListener(this);
        mImage_bluetooth.setOnClickListener(this);
        imageButton_kaiguan.setOnClickListener(this);
        mImage_setting.setOnClickListener(this);
        imageButton_light.setOnClickListener(this);
        imageButton_control.setOnClickListener(this);
        imageButton_mode.setOnClickListener(this);

    }

    /**
     * Looks up the views, fills the image tables, loads saved state and starts the scan timer. It
     * must run before onResume, which reads preferences and the unit views set here.
     */
    private void initView() {
        mainActivity = (MainActivity) getActivity();
        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);//获取整个ViewFlipper
        // This group belongs to the host activity's layout, not rootView, so it is found through
        // MainActivity.
        mRgoup = (RadioGroup) mainActivity.findViewById(R.id.main_bottom_group);//獲取底部radiogroup
        //显示电量的图标
        mImage_dianliang = (ImageView) rootView.findViewById(R.id.iv_dianliang);
        //显示剩余电量百分比
        mTextView_dianliang = (TextView) rootView.findViewById(R.id.tv_dianliang);
        //显示当天的里程数
        mTextView_dangtian_licheng = (TextView) rootView.findViewById(R.id.dangtian_licheng);
        //显示累积的里程数
        mTextView_leiji_licheng = (TextView) rootView.findViewById(R.id.leiji_licheng);
        mTextView_speed = (TextView) rootView.findViewById(R.id.speed_value);
        mTextView_danwei = (TextView) rootView.findViewById(R.id.speed_danwei);
        mTextView_dangtian_licheng_danwei = (TextView) rootView.findViewById(R.id.dangtian_licheng_danwei);
        mTextView_leiji_licheng_danwei = (TextView) rootView.findViewById(R.id.leiji_licheng_danwei);
        mImage_you = (ImageView) rootView.findViewById(R.id.vehicle_you);
        mImage_zuo = (ImageView) rootView.findViewById(R.id.vehicle_zuo);
        mImage_bluetooth = (ImageView) rootView.findViewById(R.id.bluetooth);
        mImage_sudu_zhizhen = (ImageView) rootView.findViewById(R.id.sudu_zhizhen);
        imageButton_kaiguan = (ImageButton) rootView.findViewById(R.id.vehicle_kaiguan);
        mImage_setting = (ImageView) rootView.findViewById(R.id.setting);
        imageButton_light = (ImageButton) rootView.findViewById(R.id.vehicle_mode2_lights);
        imageButton_control = (ImageButton) rootView.findViewById(R.id.vehicle_mode2_control);
        imageButton_mode = (ImageButton) rootView.findViewById(R.id.vehicle_mode2_mode);
        mImage_mabiao = (ImageView) rootView.findViewById(R.id.vehicle_mabiao);
        mTextView_lights = (TextView) rootView.findViewById(R.id.vehicle_light_tv);
        mTextView_control = (TextView) rootView.findViewById(R.id.vehicle_control_tv);
        mTextView_mode = (TextView) rootView.findViewById(R.id.vehicle_mode_tv);
        //控制大双轮和小双轮的Control按钮根布局
        mRL_control = (RelativeLayout) rootView.findViewById(R.id.rl_control);
        mRl_mode = (RelativeLayout) rootView.findViewById(R.id.rl_mode);
        mRl_light = (RelativeLayout) rootView.findViewById(R.id.rl_light);
        //英里速度指针图标资源文件
        speedPicMi = new ArrayList<>();
        speedPicMi.add(R.mipmap.speed_mi_0);
        speedPicMi.add(R.mipmap.speed_mi_1);
        speedPicMi.add(R.mipmap.speed_mi_2);
        speedPicMi.add(R.mipmap.speed_mi_3);
        speedPicMi.add(R.mipmap.speed_mi_4);
        speedPicMi.add(R.mipmap.speed_mi_5);
        speedPicMi.add(R.mipmap.speed_mi_6);
        speedPicMi.add(R.mipmap.speed_mi_7);
        speedPicMi.add(R.mipmap.speed_mi_8);
        speedPicMi.add(R.mipmap.speed_mi_9);
        speedPicMi.add(R.mipmap.speed_mi_10);
        speedPicMi.add(R.mipmap.speed_mi_11);
        speedPicMi.add(R.mipmap.speed_mi_12);
        speedPicMi.add(R.mipmap.speed_mi_13);
        speedPicMi.add(R.mipmap.speed_mi_14);
        speedPicMi.add(R.mipmap.speed_mi_15);
        speedPicMi.add(R.mipmap.speed_mi_16);
        speedPicMi.add(R.mipmap.speed_mi_17);
        speedPicMi.add(R.mipmap.speed_mi_18);
        speedPicMi.add(R.mipmap.speed_mi_19);
        speedPicMi.add(R.mipmap.speed_mi_20);
        speedPicMi.add(R.mipmap.speed_mi_21);
        speedPicMi.add(R.mipmap.speed_mi_22);
        speedPicMi.add(R.mipmap.speed_mi_23);
        speedPicMi.add(R.mipmap.speed_mi_24);
        speedPicMi.add(R.mipmap.speed_mi_25);
        speedPicMi.add(R.mipmap.speed_mi_26);
        speedPicMi.add(R.mipmap.speed_mi_27);
        speedPicMi.add(R.mipmap.speed_mi_28);
        speedPicMi.add(R.mipmap.speed_mi_29);
        speedPicMi.add(R.mipmap.speed_mi_30);
        speedPicMi.add(R.mipmap.speed_mi_31);
        speedPicMi.add(R.mipmap.speed_mi_32);
        speedPicMi.add(R.mipmap.speed_mi_33);
        speedPicMi.add(R.mipmap.speed_mi_34);
        speedPicMi.add(R.mipmap.speed_mi_35);
        speedPicMi.add(R.mipmap.speed_mi_36);
        speedPicMi.add(R.mipmap.speed_mi_37);
        speedPicMi.add(R.mipmap.speed_mi_38);
        speedPicMi.add(R.mipmap.speed_mi_39);
        speedPicMi.add(R.mipmap.speed_mi_40);
        speedPicMi.add(R.mipmap.speed_mi_41);
        speedPicMi.add(R.mipmap.speed_mi_42);
        // Six battery images used by the 0xF1 case. Index 0 is for exactly 0 percent, and indexes
        // 1 to 5 cover each further band of up to 20 percent.
        batteryIconArray = new int[]{R.mipmap.dianliang_0,
                R.mipmap.dianliang_20,
                R.mipmap.dianliang_40,
                R.mipmap.dianliang_60,
                R.mipmap.dianliang_80,
                R.mipmap.dianliang_100
        };
        mTimerHandler = new Handler();
        preferences =  MyApplication.preferences;
        preferencesEditor = preferences.edit();
        siteno = new HashSet<>();
        // The "a" entry is only a default set for when nothing is stored yet. The result is copied
        // so that later add and remove calls act on a private HashSet and not on the instance
        // SharedPreferences returned.
        siteno.add("a");
        siteno = new HashSet<>(preferences.getStringSet("device_saved", siteno));
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fires right away and then every 1000 ms. onPause cancels it and onResume replaces it.
        timer = new Timer();
        //开启定时任务，搜索附近的蓝牙设备
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cm != null) {
                    mHandler.sendEmptyMessage(8);
                }
            }
        }, 0, 1000);
    }

    private Timer timer;

    //左右滑动切换界面的手势监听
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
        // this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            // A move to the right loads the slide-in-left and slide-out-right animations before
            // going back one page.
            if (touchUpX - touchDownX > 100f) {//手指从左边向右边划
                mViewFlipper.setInAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.slide_in_left));
                mViewFlipper.setOutAnimation(AnimationUtils
                        .loadAnimation(getActivity(), android.R.anim.slide_out_right));
                // Only page 2 can go back, so a right swipe on page 1 plays no page change.
                if (currentIndex > 1) {
                    currentIndex--;
                    mViewFlipper.showPrevious();
                }
                return true;
            } else if (touchDownX - touchUpX > 100f) {
                // 手指从右向左滑动
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_in_right));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_out_left));
                // Only page 1 can go forward, so currentIndex never passes 2.
                if (currentIndex < 2) {
                    currentIndex++;
                    mViewFlipper.showNext();
                }
                return true;

            }

            // An ACTION_UP that moves 100 px or less is still consumed, but the page does not
            // change.
            return true;
        }
        // Other actions, such as ACTION_MOVE, are left unhandled.
        return false;
    }

    /**
     * 发现蓝牙设备时发送已保存的密码
     */
    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] record) {
        String code_save = preferences.getString(device.getAddress(), "");
        Log.d("mainFragemnt", "enable" + bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()) {
            // Scanning restarts before the write, which keeps discovery going while the adapter is
            // enabled.
            bluetoothCore.startScan();
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                    BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, "GETDEVID");
                    Log.e(TAG, "发送车辆信息..........");
                }
            }, 200);
        }
    }

    @Override
    public void connectingToDevice(BluetoothDevice device) {
        bluetoothCore.stopScan();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        bluetoothCore.stopScan();
        isConnect = true;
        // The code is looked up by the GATT device's address, the same key that CODE_OK handling
        // writes to.
        String code_save = preferences.getString(gatt.getDevice().getAddress(), "");
        Log.d("mainFragemnt", "enable" + bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()) {
            bluetoothCore.startScan();
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                    BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);

        }
        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
    }

    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        if (isCurrent) {
            bluetoothCore.startScan();
            // With a missing or disabled adapter, the core's device list is emptied and the plain
            // alert is shown in addition to the one below.
            if (bluetoothCore.getAdapter() == null || !bluetoothCore.getAdapter().isEnabled()) {
                bluetoothCore.getDevices().clear();
                showDisconnect_r();
            }
            if (!alreadyShow) {
                showDisconnect();
            }
        }
        isConnect = false;
        // Dropping the typed code keeps a later CODE_OK from saving a code that belonged to this
        // session.
        value_psw = null;
        // showDefaultView touches views and resources, so it runs only while the fragment is
        // attached.
        if (this.isAdded()) {
            showDefaultView();
        }
    }

    @Override
    public void deviceCleared() {

    }

    @Override
    public void readyToUse(final BluetoothGatt gatt) {
        Log.e(TAG, "hi");
        try {
            mTimerHandler.postDelayed(new Runnable() {
                private String device_save;

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    if (bluetoothCore.getBluetoothState() ==
                            BluetoothCore.BluetoothState.Connected) {
                        Log.d(TAG, "mainFragemnt===" + bluetoothCore.getBluetoothState());
                        // Notifications have to be on before the code is sent, or the CODE_OK and
                        // CODE_NG replies on UUID_CONFIG would not reach
                        // receivedNewValueForCharacteristic.
                        bluetoothCore.setNotificationForCharacteristic
                                (BleDefinedUUID.Service.DeviceService,
                                        BleDefinedUUID.Characteristic.UUID_CONFIG, true);
                        Log.e(TAG, gatt.getDevice().toString());
                        // Devices never unlocked before get no automatic code. They wait for a
                        // CODE_NG reply, which opens the re-entry dialog.
                        if (siteno.contains(gatt.getDevice().getAddress())) {
                            device_save = preferences.getString
                                    (gatt.getDevice().getAddress(), "");
                            Log.e(TAG, "davice_save11=" + gatt.getDevice().toString());
                            // device_save is assigned before this Runnable is posted, so the write
                            // 400 ms later sends the code read here.
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                            BleDefinedUUID.Characteristic.UUID_DATA,
                                            "CODE=" + device_save);
                                    Log.e(TAG, "davice_save sent");
                                }
                            }, 400);
                            // The longer delay puts GETDEVID after the code write.
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                            BleDefinedUUID.Characteristic.UUID_DATA, "GETDEVID");
                                    Log.e(TAG, "发送车辆信息..........");
                                }
                            }, 600);
                        }
                    }

                }
            }, SET_NOTIFICATION_TIME_INTERVAL);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void receivedNewValueForCharacteristic
            (BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
             BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp, int eventSource) {
        UUID uuid = ch.getUuid();
        if (uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)) {
            String code_ok = null;
            try {
                // The raw bytes are decoded as UTF-8 text so they can be compared with the fixed
                // replies CODE_OK and CODE_NG.
                code_ok = new String(rawValue, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "code=" + code_ok);
            // Code replies are acted on only while the fragment is current. The frame check below
            // runs either way.
            if (isCurrent) {
                Log.d(TAG, "code_ok..............................." + code_ok);
                if (code_ok.equals("CODE_OK")) {
                    isConnect = true;
                    // Repeated CODE_OK replies after the first skip the toast and the state change
                    // until a CODE_NG clears toasted.
                    if (!toasted) {
                        Toast.makeText(getActivity(),
                                R.string.toast_conect_success, Toast.LENGTH_SHORT).show();
                        bluetoothCore.setBluetoothState(BluetoothCore.BluetoothState.Connected);
                        toasted = true;
                    }
                    // The first unlock of a device adds it through the core. The core's saved list
                    // is then merged into siteno, and a copy is written under "device_saved" so
                    // readyToUse will send its code next time.
                    if (!siteno.contains(device.getAddress())) {
                        Log.i(TAG, siteno + "");
                        bluetoothCore.addDevice(device.getAddress());
                        Log.i(TAG, "device.tostring" + device.toString());
                        Log.i(TAG, "getSavedDevices()" + bluetoothCore.getSavedDevices());
                        siteno.addAll(bluetoothCore.getSavedDevices());
                        preferencesEditor.putStringSet("device_saved", new HashSet<>(siteno));
                        preferencesEditor.commit();
                        Log.d(TAG, "mainFragemnt===11" + gatt.getDevice().toString());
                    }
                    // Set only when the code came from the re-entry dialog. It is stored under
                    // this device's address for deviceFound, deviceConnected and readyToUse to
                    // send later.
                    if (value_psw != null) {
                        preferencesEditor.putString(gatt.getDevice().getAddress(), value_psw);
                        preferencesEditor.commit();
                    }
                } else if (code_ok.equals("CODE_NG")) {
                    Log.e(TAG, "CODE_NG");
                    toasted = false;
                    isConnect = false;
                    // Clamping at 4 means that every CODE_NG after the fourth, after a new OK
                    // click, takes the give-up branch again.
                    count_i++;
                    if (count_i > 4) {
                        count_i = 4;
                    }
                    Log.e("", count_i + "");
                    // The first rejection always opens the dialog, even when no user action caused
                    // it, such as a stored code sent automatically.
                    if (count_i == 1) {
                        showBleSettingDlg();
                        Toast.makeText(getActivity(),
                                R.string.error_passwd, Toast.LENGTH_SHORT).show();
                    } else if (count_i == 2 && isClick) {
                        isClick = false;
                        showBleSettingDlg();
                        Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();

                    } else if (count_i == 3 && isClick) {
                        isClick = false;
                        showBleSettingDlg();
                        Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();

                    } else if (count_i == 4 && isClick) {
                        isClick = false;
                        siteno.remove(device.getAddress());
                        preferencesEditor.putStringSet("device_saved", new HashSet<>(siteno));
                        preferencesEditor.commit();
                        Toast.makeText(getActivity(),
                                R.string.label_warning_disconnected_error_pswd, Toast.LENGTH_SHORT).show();
                        bluetoothCore.disconnect();
                        onceShow = false;
                    }
                }
            }
            // A status frame is 6 bytes: 0xAA, a command byte, a high and a low data byte, one
            // byte not read here, then 0xBB. Any other length or framing is skipped.
            if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
                isConnect = true;
                if (isAdded()) {
                    mImage_bluetooth.setImageResource(R.mipmap.black_top_bluetooth_blue);
                    mImage_setting.setImageResource(R.mipmap.black_top_setting_blue);
                }
                // Masking with 0xFF turns Java's signed bytes into 0 to 255. For example, byte -15
                // becomes 0xF1.
                int command = rawValue[1] & 0xFF;
                int valueH = rawValue[2] & 0xFF;
                int valueL = rawValue[3] & 0xFF;
                byte[] b = {rawValue[2], rawValue[3]};
                int i = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
                Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);
                valueHi = Integer.toHexString(valueH);//将高位字节转化为十六进制字符串
                // Pads to two digits. Without it, 0x05 would become "5", and the 0xF6 and 0xF7
                // cases would read the low nibble as the high one.
                if (valueHi.length() < 2) {
                    valueHi = "0" + valueHi;
                }
                valueLi = Integer.toHexString(valueL);//将低位字节转化为十六进制字符串
                if (valueLi.length() < 2) {
                    valueLi = "0" + valueLi;
                }
                // The low byte as 0 to 255, used as speed in tenths by the 0xF1 case.
                int sudu = Integer.parseInt(valueLi, 16);

                String s = valueHi + valueLi;
                Log.i("licheng_s==", s);
                // Each command byte selects which view the data bytes update. Unknown commands
                // change nothing apart from the bluetooth and setting icons already set above.
                switch (command) {
                    //速度和电量
                    case 0xF1:
                        // The high byte is the battery percentage, clamped so that values above
                        // 100 are shown as 100.
                        if (valueH < 0) {
                            valueH = 0;
                        } else if (valueH > 100) {
                            valueH = 100;
                        }
                        // Speed equals the low byte divided by 10 and then scaled by num. Example:
                        // low byte 123 gives 12.3 in KM and about 7.64 in Mile.
                        float num_ten = (float) (sudu / 10f * num);
                        // Each unit has its own needle scale. In KM, 12.3 times 3 rounds to 37, so
                        // speed_mi_37 is shown. In Mile, 7.64 times 6 rounds to 46, which is past
                        // index 42, so the needle keeps its previous image.
                        if (unit_state.equals("Mile")) {
                            bigDecimal = new BigDecimal(num_ten * 6f).setScale(0, BigDecimal.ROUND_HALF_UP);
                            picCount = bigDecimal.intValue();
                        } else if (unit_state.equals("KM")) {
                            bigDecimal = new BigDecimal(num_ten * 3f).setScale(0, BigDecimal.ROUND_HALF_UP);
                            picCount = bigDecimal.intValue();
                        }
                        if (picCount < speedPicMi.size()) {
                            mImage_sudu_zhizhen.setImageResource(speedPicMi.get(picCount));
                        }
                        mTextView_dianliang.setText(valueH + "%");
                        // Picks the battery image by band. Example: 35 percent fails the 0 and 20
                        // tests and matches 40, giving batteryIconArray[2].
                        if (valueH == 0) {
                            mImage_dianliang.setImageResource(batteryIconArray[0]);
                        } else if (valueH <= 20) {
                            mImage_dianliang.setImageResource(batteryIconArray[1]);
                        } else if (valueH <= 40) {
                            mImage_dianliang.setImageResource(batteryIconArray[2]);
                        } else if (valueH <= 60) {
                            mImage_dianliang.setImageResource(batteryIconArray[3]);
                        } else if (valueH <= 80) {
                            mImage_dianliang.setImageResource(batteryIconArray[4]);
                        } else if (valueH <= 100) {
                            mImage_dianliang.setImageResource(batteryIconArray[5]);
                        }
                        // Locale.CHINA fixes the decimal separator as a dot, so the text reads
                        // "12.3" whatever the device locale.
                        mTextView_speed.setText(String.format(Locale.CHINA, "%.1f", num_ten));
                        Log.d(TAG, "num_ten=" + num_ten + "sudu=" + String.format(Locale.CHINA, "%.1f", (float) valueL / 10f) + "valueL=" + valueL);
                        break;
                    //当天里程
                    case 0xF2:
                        String s1 = valueHi + valueLi;
                        Log.i("licheng_s1==", s1);
                        // Joining the two hex strings reads the data bytes as one big-endian
                        // 16-bit value. Example: 0x01 and 0x2C give "012c", which is 300.
                        int licheng2 = Integer.parseInt(s1, 16);
                        Log.i("licheng_F2==", String.valueOf(licheng2));
                        // The value is in tenths and scaled by num. Example: 300 shows as "30.0"
                        // in KM, or 300 times 0.6213712 divided by 10, shown as "18.6", in Mile.
                        mTextView_dangtian_licheng.setText(String.format(Locale.CHINA, "%.1f", licheng2 * num / 10d));
                        break;
                    //累计里程
                    case 0xF3:
                        String s2 = valueHi + valueLi;
                        Log.i("licheng_s2==", s2);
                        // Same big-endian decoding as the 0xF2 case, applied to the second
                        // distance view.
                        int licheng1 = Integer.parseInt(s2, 16);
                        Log.i("licheng_F3==", String.valueOf(licheng1));
                        mTextView_leiji_licheng.setText(String.format(Locale.CHINA, "%.1f", licheng1 * num / 10d));
                        break;
                    //助力状态
                    case 0xF4:
                        // Only the low nibble of the high byte matters here: 0x00 and 0x10
                        // deselect the control button, and 0x01 and 0x11 select it. Other values
                        // leave it unchanged.
                        if (valueH == 0x00) {
                            isZhuli = false;
                            imageButton_control.setSelected(false);
                        } else if (valueH == 0x01) {
                            isZhuli = true;
                            imageButton_control.setSelected(true);
                        } else if (valueH == 0x10) {
                            isZhuli = false;
                            imageButton_control.setSelected(false);
                        } else if (valueH == 0x11) {
                            isZhuli = true;
                            imageButton_control.setSelected(true);
                        }
                        break;
                    //开关机状态
                    case 0xF6:
                        // Reads the upper hex digit of the high byte. Example: 0x10 gives "1" and
                        // marks the kaiguan button selected. A digit other than 0 or 1, as in
                        // 0x20, changes nothing.
                        String kaiguanji = valueHi.substring(0, 1);
                        Log.d(TAG, "kaiguanji==" + kaiguanji);
                        if ("0".equals(kaiguanji)) {
                            imageButton_kaiguan.setSelected(false);
                            isStart = false;
                        } else if ("1".equals(kaiguanji)) {
                            imageButton_kaiguan.setSelected(true);
                            isStart = true;
                        }
                        break;
                    //照明和手把状态
                    case 0xF7:
                        // The upper hex digit drives the light button. Example: 0x01 gives "0", so
                        // the light button is off.
                        String zhaoming = valueHi.substring(0, 1);
                        Log.d(TAG, "zhaoming==" + zhaoming);
                        if ("0".equals(zhaoming)) {
                            imageButton_light.setSelected(false);
                            isZhaoMing = false;
                        } else if ("1".equals(zhaoming)) {
                            imageButton_light.setSelected(true);
                            isZhaoMing = true;
                        }
                        // The lower hex digit drives the mode button. With 0x01 this is "1", so
                        // isShouBa becomes true.
                        String shouba = valueHi.substring(1, 2);
                        Log.d(TAG, "shouba==" + shouba);
                        if ("0".equals(shouba)) {
                            imageButton_mode.setSelected(false);
                            isShouBa = false;
                        } else if ("1".equals(shouba)) {
                            imageButton_mode.setSelected(true);
                            isShouBa = true;
                        }
                        break;
                    default:
                        break;
                }

            }


        }
    }

    @Override
    public void completeToWrite(boolean result, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic ch, String description) {
    }

    @Override
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

    }

    //按钮单击事件处理方法
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            /**
             * 跳转到蓝牙设备界面
             */
            case R.id.bluetooth:
                startActivity(new Intent(getActivity(),
                        DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            /**
             * 跳转到设置界面
             */
            case R.id.setting:
                startActivity(new Intent(getActivity(),
                        SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            /**
             * 打火钮的监听
             */
            case R.id.vehicle_kaiguan:
                // Sends one of two fixed commands depending on isStart, then flips isStart
                // locally. A later 0xF6 frame sets it again from the device state.
                if (isConnect) {
                    if (isStart) {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_DATA, "AA0F000CBB" , true);
                        isStart = false;

                    } else {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_DATA, "AA0F010BBB", true);
                        isStart = true;
                    }
                }
                Log.i("isStart==", String.valueOf(isStart));
                break;
            // Uses the same animations as a right swipe and goes back a page, setting the page
            // index directly instead of checking its bounds.
            case R.id.vehicle_you:// 手指向右边
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
                        .slide_in_left));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim
                        .slide_out_right));
                currentIndex = 2;
                mViewFlipper.showPrevious();
                break;
            // Uses the same animations as a left swipe and goes forward a page.
            case R.id.vehicle_zuo:// 手指向左边
                mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right));
                mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));
                currentIndex = 1;
                mViewFlipper.showNext();
                break;
            case R.id.vehicle_mode2_lights:
                startActivity(new Intent(getActivity(), LightActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_mode2_control:

                startActivity(new Intent(getActivity(), ControlActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.vehicle_mode2_mode:

                startActivity(new Intent(getActivity(), ModeSelectActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the light and mode groups and hides control. It swaps in the default button images and
     * labels and picks the dial for the current unit.
     */
    private void setNiuNiu() {
        mRl_light.setVisibility(View.VISIBLE);
        mRL_control.setVisibility(View.GONE);
        mRl_mode.setVisibility(View.VISIBLE);
        imageButton_control.setImageResource(R.drawable.selector_bottom_control);
        imageButton_mode.setImageResource(R.drawable.selector_bottom_mode);
        if (unit_state.equals("KM")) {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_14);
        } else {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_7);
        }
        mTextView_lights.setText(getString(R.string.lights));
        mTextView_control.setText(getString(R.string.control));
        mTextView_mode.setText(getString(R.string.mode));
    }


    /**
     * Shows all three groups with the help and lamp images and labels. Its dial images differ from
     * setNiuNiu's for the same unit.
     */
    private void setDaShuangLun() {
        mRl_light.setVisibility(View.VISIBLE);
        mRL_control.setVisibility(View.VISIBLE);
        mRl_mode.setVisibility(View.VISIBLE);
        imageButton_control.setImageResource(R.drawable.selector_bottom_help);
        if (unit_state.equals("KM")) {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_21);
        } else {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_14);
        }
        imageButton_mode.setImageResource(R.drawable.selector_bottom_lamp);
        mTextView_lights.setText(R.string.headlamp);
        mTextView_control.setText(R.string.ihelp);
        mTextView_mode.setText(R.string.lamp);
    }

    /**
     * Hides the light group and shows control and mode, with the help image on control and the
     * larger dial set.
     */
    private void setXiaoShuangLun() {
        mRl_light.setVisibility(View.GONE);
        mRL_control.setVisibility(View.VISIBLE);
        mRl_mode.setVisibility(View.VISIBLE);
        imageButton_control.setImageResource(R.drawable.selector_bottom_help);
        imageButton_mode.setImageResource(R.drawable.selector_bottom_mode);

        if (unit_state.equals("KM")) {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_21);
        } else {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_14);
        }
        mTextView_lights.setText(getString(R.string.lights));
        mTextView_control.setText(getString(R.string.ihelp));
        mTextView_mode.setText(getString(R.string.mode));
    }

    /**
     * The method to limit the Edit text input length
     *
     * @param context
     * @param editText    Instance object
     * @param max_length  Maximum input length
     * @param err_msg     Message resource shown when the input is too long
     */
    public static void lengthFilter(final Context context, EditText editText,
                                    final int max_length, final int err_msg) {
        // Overrides LengthFilter.filter without calling super, so the input is accepted or
        // rejected as a whole and never truncated. Example: with max_length 6, adding "67" to
        // "12345" counts 7, so the toast shows and nothing is inserted.
        InputFilter[] filters = {new InputFilter.LengthFilter(max_length)
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend)
            {
                //Calculate the length of the string. Characters below 128 are counted as one,
                // all others as two.
                int destLen = getCharacterNum(dest.toString());
                int sourceLen = getCharacterNum(source.toString());
                // The whole of dest is counted, including any range from dstart to dend that the
                // edit is about to replace.
                if(destLen + sourceLen > max_length)
                {
                    //When the length is exceeded, prompt the input is too long
                    Toast.makeText(context, err_msg, Toast.LENGTH_SHORT).show();
                    // Returning an empty string cancels the insertion, and dest stays as it was.
                    source = "";
                }
                return source;
            }
        } };
        // Replaces any filters already set on the EditText.
        editText.setFilters(filters);
    }

    /**
     * Returns a weighted length: every char counts once, and chars counted by getChineseNum count
     * one more time. Example: "ab中" gives 3 plus 1, which is 4. Null or empty input gives 0.
     */
    public static int getCharacterNum(String content)
    {
        if (null == content || "".equals(content))
        {
            return 0;
        }
        // The sum is compared with max_length in lengthFilter.
        return content.length() + getChineseNum(content);
    }

//Count the number of non-ASCII characters in a string
    public static int getChineseNum(String s)
    {
        int num = 0;
        // The (byte) cast keeps the low 8 bits as a signed value, and the (char) cast sign-extends
        // them back. Example: 'é' (0xE9) comes back as 0xFFE9, does not match, and is counted.
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++)
        {
            //A char below 128 survives the round trip through byte unchanged
            if((char)(byte)myChar[i] != myChar[i])
            {
                num ++;
            }
        }
        return num;
    }

    /**
     * Plain OK alert shown when the adapter is gone or disabled at disconnect time. It sets no
     * flags, so several can stack.
     */
    private void showDisconnect_r() {
        AlertDialog.Builder builder = new
                AlertDialog.Builder(getActivity());//实例化对话框的创建者
        //设置对话框的确定按钮
        builder.setPositiveButton(getString(R.string.label_common_ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int
                            i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setTitle(getString(R.string.label_common_alert));//设置对话框标题
        builder.setMessage(R.string.toast_Disconnected);//设置对话框中显示的提示信息
        AlertDialog dialog = builder.create();//创建这个对话框
        dialog.setCanceledOnTouchOutside(true);//设置点击空当处可以取消对话框
        dialog.show();//显示这个对话框
    }

    /**
     * Disconnect alert guarded by alreadyShow. Its OK button re-arms the guard and, if the core is
     * Disconnected or Initialized, stops scanning and starts it again.
     */
    private void showDisconnect() {
        //实例化对话框的创建者
        AlertDialog.Builder builder = new
                AlertDialog.Builder(getActivity());
        //设置对话框的确定按钮
        builder.setPositiveButton(getString(R.string.label_common_ok), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int
                            i) {
                        // Cleared only here. Dismissing the dialog by touching outside it leaves
                        // alreadyShow true, and further disconnect dialogs stay suppressed.
                        alreadyShow = false;
                        if (bluetoothCore.getBluetoothState().equals
                                (BluetoothCore.BluetoothState.Disconnected) ||
                                bluetoothCore.getBluetoothState().equals
                                        (BluetoothCore.BluetoothState.Initialized)) {
                            bluetoothCore.stopScan();
                            bluetoothCore.startScan();
                        }
                    }
                });
        builder.setTitle(getString(R.string.label_common_alert));//设置对话框标题
        builder.setMessage(R.string.toast_Disconnected);//设置对话框中显示的提示信息
        AlertDialog dialog = builder.create();//创建这个对话框
        dialog.setCanceledOnTouchOutside(true);//设置点击空当处可以取消对话框
        dialog.show();//显示这个对话框
        // Set after show() so that deviceDisconnected skips this dialog while one is open.
        alreadyShow = true;
    }

    //弹出重新输入密码的对话框
    private void showBleSettingDlg() {
        //如果密码输入窗口正在显示，则将其隐藏
        if (mCurrentDlg != null) {
            // Closes any earlier re-entry dialog so that repeated CODE_NG replies leave only one
            // on screen.
            mCurrentDlg.dismiss();
        }
        // The dialog is built only while the core reports Connected, because its buttons write to
        // the device or disconnect.
        if (BluetoothCore.getInstance().getBluetoothState() == BluetoothCore.BluetoothState.Connected) {
            final EditText editValue = new EditText(getActivity());
            editValue.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Accepts digits only and asks for a numeric keyboard.
            editValue.setKeyListener(new NumberKeyListener() {
                //使用数字键盘输入
                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                }
                @Override
                protected char[] getAcceptedChars() {
                    String string = "0123456789";
                    char[] data = new char[string.length()];
                    string.getChars(0, string.length(), data, 0);
                    return data;
                }
            });
            // Caps the entry at 6 weighted characters. Since only digits are accepted, this means
            // 6 digits.
            lengthFilter(getActivity(),editValue,6,R.string.passwd_length_tip);
            mCurrentDlg = new AlertDialog.Builder(getActivity()).setTitle(R.string.blt_set_repassword)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(editValue)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling gives up on this device. It disconnects and resets the
                            // wrong-code counter so the next connection starts over.
                            bluetoothCore.disconnect();
                            // 清除密码错误次数
                            count_i = 0;
                            onceShow = false;
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks this rejection as answered, which lets the next CODE_NG reopen
                            // the dialog or reach the give-up branch.
                            isClick = true;
                            value_psw = editValue.getText().toString().trim();
                            // An empty entry is not sent. It disconnects instead, and
                            // deviceDisconnected later clears value_psw.
                            if (value_psw.isEmpty()) {
                                onceShow = false;
                                Toast.makeText(getActivity(), R.string.empty_passwd,
                                        Toast.LENGTH_LONG).show();
                                bluetoothCore.disconnect();
                            } else {
                                // The typed code goes out in the same "CODE=" form as stored
                                // codes. A CODE_OK reply then saves it under the device address.
                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                        BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + value_psw);
                                Log.e("Sen", "password sent");
                                Log.e("Sen", "uuid=" + BleDefinedUUID.Characteristic.UUID_DATA);
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();
            // Only the buttons can close it, so every exit either sends a code or disconnects.
            mCurrentDlg.setCanceledOnTouchOutside(false);
            mCurrentDlg.show();
        }
    }

    /**
     * Restores the not-connected dashboard: unit-specific dial, zero speed, battery and distances,
     * deselected buttons and white top icons. It runs on disconnect while attached.
     */
    private void showDefaultView() {
        if (unit_state.equals("Mile")) {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_7);
        } else if (unit_state.equals("KM")) {
            mImage_mabiao.setImageResource(R.mipmap.vehicle_mabiao_14);
        }
        // Only reset here. No code shown here reads the value back.
        isNiuNiu = true;
        imageButton_light.setSelected(false);
        imageButton_control.setSelected(false);
        imageButton_mode.setSelected(false);
        mTextView_speed.setText("0.0");
        mImage_dianliang.setImageResource(R.mipmap.dianliang_0);
        imageButton_kaiguan.setImageResource(R.mipmap.kaiguan_guan);
        mTextView_dianliang.setText("0%");
        mImage_sudu_zhizhen.setImageResource(R.mipmap.speed_mi_0);
        mTextView_dangtian_licheng.setText("0");
        mTextView_leiji_licheng.setText("0");
        mImage_bluetooth.setImageResource(R.mipmap.black_top_bluetooth_white);
        mImage_setting.setImageResource(R.mipmap.black_top_setting_white);
    }

}
