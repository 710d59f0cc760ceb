/*
 * Drives a light strip over Bluetooth from one screen: a touch on the colour image, four preset
 * buttons, three mode entries, a brightness slider and an on/off button. Each action builds an
 * ASCII hex frame "AA" + six hex mode digits + six hex colour digits + two brightness digits + a
 * checksum + "BB". The checksum is the count of zero bits in the payload, computed with
 * getZeroOfTime, and the frame is handed to the shared BluetoothCore, often twice: at once and
 * again 200 ms later through mTimerHandler. The last colour, mode, brightness and pointer angle go
 * to SharedPreferences, so onResume and the power-on branch rebuild them. The Bluetooth callbacks
 * rescan and send each device its saved "CODE=" string on discovery, connection and readiness.
 */
package com.lantador.airride.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.core.BluetoothEventListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 灯光模式选择(灯带控制)
 */
public class LightActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        BluetoothEventListener, SeekBar.OnSeekBarChangeListener {
    final private static String TAG = "LightActivity";
    /**
     * Created in initView on the UI thread, so every delayed Runnable posted here runs on the UI
     * thread.
     */
    private Handler mTimerHandler;
    private ImageView mImage_back;
    private TextView mText_title, mTextview_solid, mTextview_random, mTextview_stealth, mTextview_mode;
    private ImageView mImage_bg, mImage_zhizhen, mLight_button1, mLight_button2, mLight_button3, mLight_button4,
            mImage_open_close;
    private LinearLayout mLin_color_select, mLin_color_choose, mLin_light;
    private SeekBar mSeekbar_color;
    /**
     * Centre of the colour image in its own pixel coordinates, set by getBGXY. The touch angle is
     * measured around this point.
     */
    private float yuan_x, yuan_y;
    /**
     * Natural measured size of the colour image. onTouch uses it as the bounds for reading a
     * pixel.
     */
    private int mImage_bgwidth, mImage_bgheight;//背景图片的宽高
    private ValueAnimator indicatorAnimator;//指针旋转扫过的角度
    /**
     * True while the mode list mLin_color_select is visible. Only setColorChoose and
     * setColorUnchoose change it.
     */
    private boolean isColorSelect = false;
    /**
     * Starts true on each creation and is not saved. The touch, preset-button and slider paths
     * send only while it is true. The three mode entries send without checking it.
     */
    boolean isLightOpen = true;
    /**
     * result holds the last built frame. Delayed Runnables read this field when they run, not when
     * they are posted, so a frame built in the meantime is the one resent.
     */
    private String result, color_rgb, color_data, color_liangdu, color_r, color_g, color_b, zero_liangdu, light_text_mode;
    /**
     * Zero-bit count that becomes the checksum byte of the frame being built. Each path that sends
     * a frame overwrites it.
     */
    private int zero;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Device addresses saved under "device_saved". It is read once in initView, and readyToUse
     * checks it to decide whether to send a saved code.
     */
    private Set<String> siteno;

    /**
     * Delay in milliseconds between readyToUse and turning on notifications for UUID_CONFIG.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;


    /**
     * Null until the first onStart, which takes the singleton and registers this activity as a
     * listener.
     */
    private BluetoothCore bluetoothCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }

    /**
     * Wires every clickable view to onClick and the colour image and background layout to onTouch.
     * It then shows the mode name loaded in initView.
     */
    private void initEvent() {
        mText_title.setText(R.string.lights);
        mImage_back.setOnClickListener(this);
        mImage_bg.setOnTouchListener(this);
        mSeekbar_color.setOnSeekBarChangeListener(this);
        mLight_button1.setOnClickListener(this);
        mLight_button2.setOnClickListener(this);
        mLight_button3.setOnClickListener(this);
        mLight_button4.setOnClickListener(this);
        mImage_open_close.setOnClickListener(this);
        mLin_color_choose.setOnClickListener(this);
        mLin_light.setOnTouchListener(this);
        mTextview_solid.setOnClickListener(this);
        mTextview_random.setOnClickListener(this);
        mTextview_stealth.setOnClickListener(this);
        mTextview_mode.setText(light_text_mode);
    }

    /**
     * Finds the views, creates the handler and loads the saved device set and current mode name
     * from the application's SharedPreferences.
     */
    private void initView() {
        mImage_back = (ImageView) findViewById(R.id.top_action2_back);
        mText_title = (TextView) findViewById(R.id.top_action2_tv);
        mImage_bg = (ImageView) findViewById(R.id.light_color_bg);
        mImage_zhizhen = (ImageView) findViewById(R.id.light_color_zhizhen);
        mSeekbar_color = (SeekBar) findViewById(R.id.color_seekbar);
        mLight_button1 = (ImageView) findViewById(R.id.light_button1);
        mLight_button2 = (ImageView) findViewById(R.id.light_button2);
        mLight_button3 = (ImageView) findViewById(R.id.light_button3);
        mLight_button4 = (ImageView) findViewById(R.id.light_button4);
        mImage_open_close = (ImageView) findViewById(R.id.light_open_close);
        mLin_color_select = (LinearLayout) findViewById(R.id.light_text_select);
        mTextview_solid = (TextView) findViewById(R.id.light_solid);
        mTextview_random = (TextView) findViewById(R.id.light_random);
        mTextview_stealth = (TextView) findViewById(R.id.light_stealth);
        mTextview_mode = (TextView) findViewById(R.id.light_text_mode);
        mLin_color_choose = (LinearLayout) findViewById(R.id.light_color_choose);
        mLin_light = (LinearLayout) findViewById(R.id.light_lin);
        mTimerHandler = new Handler();
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // {"a"} is only the default that getStringSet returns when nothing is stored under
        // "device_saved".
        siteno = new HashSet<String>();
        siteno.add("a");
        siteno = preferences.getStringSet("device_saved", siteno);
        // When no mode has been saved, the solid-mode string is shown.
        light_text_mode = preferences.getString("light_text_mode", getString(R.string.lightragment_solid));
    }


    //响应单击事件
    @Override
    public void onClick(View v) {
        // Every case that builds a frame uses the same layout and the same zero-bit checksum rule.
        // Only the fixed parts and which saved values are reused differ.
        switch (v.getId()) {
            case R.id.top_action2_back://返回按钮
                finish();
                break;
            case R.id.light_open_close://open_colse
                // Switching on rebuilds the last frame from the saved values. Those are the
                // colour, the mode digits (default "33FFFF"), and the brightness progress (default
                // 0).
                if (!isLightOpen) {
                    isLightOpen = true;
                    mImage_open_close.setImageResource(R.mipmap.lights_start);
                    color_rgb = preferences.getString("color_rgb", "FF0000");
                    color_data = preferences.getString("color_data", "33FFFF");
                    int progress = preferences.getInt("color_liangdu", 0);
                    color_liangdu = Integer.toHexString(progress);
                    // toHexString gives no leading zero, so progress 10 becomes "a" and is padded
                    // to "0a". That keeps the brightness field two characters wide.
                    if (color_liangdu.length() < 2) color_liangdu = "0" + color_liangdu;
                    int l = getZeroOfTime(color_liangdu);
                    // With the defaults "FF0000", "33FFFF" and "00" the zero bits are 16 + 4 + 8 =
                    // 28, so the checksum is "1c". The frame is "AA33FFFFFF0000001cBB".
                    zero = getZeroOfTime(color_rgb) + getZeroOfTime(color_data) + l;
                    zero_liangdu = Integer.toHexString(zero);
                    if (zero_liangdu.length() < 2) {
                        zero_liangdu = "0" + zero_liangdu;
                    }
                    result = "AA" + color_data + color_rgb + color_liangdu + zero_liangdu + "BB";
                    Log.d(TAG, "result------=====" + result);
                    // Resends the same frame 200 ms later. The Runnable reads the field result at
                    // that time.
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                        }
                    }, 200);
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                } else {
                    isLightOpen = false;
                    mImage_open_close.setImageResource(R.mipmap.lights_close);
                    // Fixed off frame: mode "33FFFF", colour "000000", brightness "00". Its
                    // checksum 0x24 = 36 is 4 + 24 + 8 zero bits of those fields.
                    result = "AA33FFFF0000000024BB";
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                        }
                    }, 200);
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);

                }
                break;
            case R.id.light_button1://button1
                setLightButton1();
                break;
            case R.id.light_button2://button2
                setLightButton2();
                break;
            case R.id.light_button3://button3
                setLightButton3();
                break;
            case R.id.light_button4://button4
                setLightButton4();
                break;
            case R.id.light_color_choose://light_color_choose
                // Tapping the colour chooser toggles the mode list. Choosing a mode or touching
                // elsewhere hides it again.
                if (isColorSelect) {
                    setColorUnchoose();
                } else {
                    setColorChoose();
                }
                break;
            case R.id.light_solid://light_solid
                // Solid mode keeps the saved colour and uses mode digits "330005" with brightness
                // fixed at "FF".
                color_rgb = preferences.getString("color_rgb", "FF0000");
                int solid_zero = getZeroOfTime(color_rgb);
                // 18 is the zero bits of the fixed fields: 0x33 has 4, 0x00 has 8, 0x05 has 6, and
                // "FF" has none. With colour "FF0000" the total is 16 + 18 = 34, which is "22".
                zero = solid_zero + 18;
                // The smallest possible sum is 18, or "12", so the result already has two hex
                // digits and needs no padding.
                zero_liangdu = Integer.toHexString(zero);
                result = "AA330005" + color_rgb + "FF" + zero_liangdu + "BB";
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                    }
                }, 200);
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                        BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                // Saving brightness 255 and "330005" lets the power-on branch rebuild an identical
                // frame. Its sum zeros(colour) + zeros("330005") + zeros("ff") is again
                // zeros(colour) + 18.
                editor.putInt("color_liangdu", 255);
                editor.putString("color_data", "330005");
                editor.putString("light_text_mode", getString(R.string.lightragment_solid));
                editor.commit();
                mTextview_mode.setText(R.string.lightragment_solid);
                setColorUnchoose();
                break;
            case R.id.light_random://light_random
                // Random mode: mode digits "33A205" with the saved colour and full brightness.
                color_rgb = preferences.getString("color_rgb", "FF0000");
                editor.putInt("color_liangdu", 255);
                editor.putString("color_data", "33A205");
                editor.commit();
                int z = getZeroOfTime(color_rgb);
                // 15 is the zero bits of "33A205FF": 0x33 has 4, 0xA2 (10100010) has 5, 0x05 has
                // 6, and 0xFF has 0.
                zero = z + 15;
                zero_liangdu = Integer.toHexString(zero);
                if (zero_liangdu.length() < 2) zero_liangdu = "0" + zero_liangdu;
                result = "AA33A205" + color_rgb + "FF" + zero_liangdu + "BB";
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                    }
                }, 200);
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                        BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                // Writes brightness and the mode name in two more commits. The earlier commit
                // already stored the mode digits.
                editor.putInt("color_liangdu", 255).commit();
                editor.putString("light_text_mode", getString(R.string.lightfragment_random)).commit();
                mTextview_mode.setText(R.string.lightfragment_random);
                setColorUnchoose();
                break;
            case R.id.light_stealth://light_stealth
                // Stealth mode: mode digits "33A305" with the saved colour and full brightness.
                // The preferences are saved before the frame is built.
                color_rgb = preferences.getString("color_rgb", "FF0000");
                editor.putInt("color_liangdu", 255);
                editor.putString("color_data", "33A305");
                editor.putString("light_text_mode", getString(R.string.lightfragment_stealth));
                editor.commit();
                mTextview_mode.setText(R.string.lightfragment_stealth);
                int x = getZeroOfTime(color_rgb);
                // 14 is the zero bits of "33A305FF": 4 for 0x33, 4 for 0xA3 (10100011), 6 for
                // 0x05, and 0 for 0xFF.
                zero = x + 14;
                String zero_light = Integer.toHexString(zero);
                if (zero_light.length() < 2) zero_light = "0" + zero_light;
                result = "AA33A305" + color_rgb + "FF" + zero_light + "BB";
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                    }
                }, 200);
                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                        BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                setColorUnchoose();
                break;
        }
    }

    @Override
    public void onStart() {
        // Bluetooth setup happens only on the first start of this instance. Later starts reuse
        // bluetoothCore and only check the connection state.
        super.onStart();
        if (bluetoothCore == null) {
            // initialize bluetooth connection, and start scanning
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(this);
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------", "starScan");
        }
        // Back_Main is set on the shared core only while no device is connected.
        if (bluetoothCore.getBluetoothState() != BluetoothCore.BluetoothState.Connected) {
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the singleton so that callbacks stop reaching this finishing activity.
        super.onDestroy();
        BluetoothCore.getInstance().removeBluetoothEventListener(this);
    }

    @Override
    public void onResume() {
        // Measures the colour image before restoring the pointer, so the touch centre is known
        // before any touch arrives. setProgress sends nothing because onProgressChanged is empty.
        super.onResume();
        getBGXY();//获取背景图片中心点坐标和宽高
        float angle = preferences.getFloat("color_jiaodu", 0);
        setPointerAngle(angle);//旋转指针的角度
        int progress = preferences.getInt("color_liangdu", 0);
        mSeekbar_color.setProgress(progress);//读取进度
    }

    //获取背景图片中心点坐标和宽高
    public void getBGXY() {
        // makeMeasureSpec(0, UNSPECIFIED) lets the image report its natural size instead of its
        // laid-out size. The spec values themselves are 0, which is what the log shows.
        int view_width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int view_height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        Log.d(TAG, "view_width=" + view_width + "view_height=" + view_height);
        // 下面这个函数是用来计算控件的大小
        mImage_bg.measure(view_width, view_height);
        mImage_bgheight = mImage_bg.getMeasuredHeight();
        mImage_bgwidth = mImage_bg.getMeasuredWidth();
        // The width is halved in integer arithmetic before widening to float. A 301-pixel image
        // gives a centre of 150.0, not 150.5.
        yuan_x = mImage_bgwidth / 2;
        yuan_y = mImage_bgheight / 2;
        Log.d(TAG, "yuan_x=" + yuan_x + "yuan_y=" + yuan_y);
    }

    //设置指针的旋转角度
    public void setPointerAngle(float angle) {
        // With a single value, ObjectAnimator animates the view's rotation from its current value
        // to angle, in degrees clockwise. Each call starts a new animator.
        indicatorAnimator = ObjectAnimator.ofFloat(mImage_zhizhen, "rotation", angle);
        indicatorAnimator.start();
    }

    //点击，不选择颜色
    private void setColorUnchoose() {
        // Hides the mode list and clears the flag that onClick toggles on.
        mLin_color_select.setVisibility(View.GONE);
        isColorSelect = false;
    }

    //点击，选择颜色
    private void setColorChoose() {
        isColorSelect = true;
        mLin_color_select.setVisibility(View.VISIBLE);
    }

    /*计算十六进制数的二进制中0的个数(按位数计)*/
    public static int getZeroOfTime(String hexNum) {
        int oneCount = 0;
        int sum = Integer.parseInt(hexNum, 16);
        while (sum != 0) {
            oneCount++;
            // Clearing the lowest set bit on each pass makes the loop count set bits. 0x33 takes
            // four passes.
            sum = (sum) & (sum - 1);
        }
        // Leading zero characters still count as zeros, so "00" gives 8 even though its value is
        // 0.
        return hexNum.length() * 4 - oneCount;
    }

    /**
     * Horizontal and vertical distances of the touch from the image centre, filled in by onTouch.
     */
    private float x_x, x_y;

    /*计算出指针旋转到的角度*/
    private float eventX;
    private float eventY;
    /**
     * ex and ey are the absolute touch coordinates, and yx and yy the absolute centre coordinates,
     * compared to pick a quadrant.
     */
    private float ex, ey, yx, yy;
    private float vector;
    private double atan;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.light_color_bg) {//滑动指针
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch on the image first hides the mode list.
                    setColorUnchoose();
                    break;
                case MotionEvent.ACTION_UP:
                    atan = 0;
                    vector = 0;
                    eventX = event.getX();
                    eventY = event.getY();
                    ey = Math.abs(eventY);
                    ex = Math.abs(eventX);
                    yx = Math.abs(yuan_x);
                    yy = Math.abs(yuan_y);
                    x_x = Math.abs(ex - yx);
                    x_y = Math.abs(ey - yy);
                    Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);
                    // The angle is measured clockwise from straight up, matching View rotation.
                    // With centre (150,150), a touch at (200,100) gives atan(50/50) = 45. A touch
                    // level with the centre on the right gives 50/0 = Infinity in float, so atan
                    // is 90.
                    if (ey <= yy && ex >= yx) {
                        vector = x_x / x_y;
                        atan = 180 * Math.atan(vector) / Math.PI;
                    } else if (ey > yy && ex > yx) {
                        vector = x_y / x_x;
                        atan = 90 + 180 * Math.atan(vector) / Math.PI;

                    } else if (ey > yy && ex < yx) {
                        vector = x_x / x_y;
                        atan = 180 + 180 * Math.atan(vector) / Math.PI;
                    } else if (ey <= yy && ex <= yx) {
                        vector = x_y / x_x;
                        atan = 270 + 180 * Math.atan(vector) / Math.PI;

                    }
                    Log.d(TAG, "v1==" + vector);
                    Log.d(TAG, "ey==" + ey);
                    Log.d(TAG, "yy==" + yy);
                    Log.d(TAG, "ex==" + ex);
                    Log.d(TAG, "yx==" + yx);
                    Log.d(TAG, "atan==" + atan);
                    Log.d(TAG, "------------------------------------------------------------");
                    // The pointer turns to the release point even when the touch falls outside the
                    // image and no colour is sent.
                    setPointerAngle((float) atan);
                    // The image's drawable must be a BitmapDrawable, or this cast throws
                    // ClassCastException.
                    bitmap = ((BitmapDrawable) (mImage_bg.getDrawable())).getBitmap();
                    // Only releases inside the measured image bounds read a pixel. The touch
                    // coordinates are used directly as bitmap pixel indices.
                    if (eventX <= mImage_bgwidth && eventX > 0 && eventY <= mImage_bgheight && eventY > 0) {
                        pixel = bitmap.getPixel((int) eventX, (int) eventY);
                        red = Color.red(pixel);
                        green = Color.green(pixel);
                        blue = Color.blue(pixel);
                        /*获取16进制的颜色代码*/
                        color_r = Integer.toHexString(red);
                        if (color_r.length() < 2) {
                            color_r = "0" + color_r;
                        }
                        color_g = Integer.toHexString(green);
                        if (color_g.length() < 2) {
                            color_g = "0" + color_g;
                        }
                        color_b = Integer.toHexString(blue);
                        if (color_b.length() < 2) {
                            color_b = "0" + color_b;
                        }
                        // The brightness byte is the slider progress, as on the slider and on/off
                        // paths: progress 0 sends "00" and progress 250 sends "fa". The hex is
                        // lower case, as toHexString produces it.
                        color_liangdu = Integer.toHexString(mSeekbar_color.getProgress());
                        if (color_liangdu.length() < 2) {
                            color_liangdu = "0" + color_liangdu;
                        }
                        // The fixed fields are "33FFFF", which is 0x33 plus 0xFF twice, hence z1
                        // counted twice. A pure red pixel at progress 0 sums 4 + 0 + 0 + 0 + 8 + 8
                        // + 8 = 28, which is "1c".
                        int z0 = getZeroOfTime("33");
                        int z1 = getZeroOfTime("FF");
                        int z2 = getZeroOfTime(color_r);
                        int z3 = getZeroOfTime(color_g);
                        int z4 = getZeroOfTime(color_b);
                        int z5 = getZeroOfTime(color_liangdu);
                        zero = (z0 + z1 + z1 + z2 + z3 + z4 + z5);
                        String zero_light = Integer.toHexString(zero);
                        if (zero_light.length() < 2) {
                            zero_light = "0" + zero_light;
                        }
                        Log.d(TAG, "pixel=" + pixel + "--" + red + "--" + green + "--" + blue);
                        color_data = "33FFFF";
                        result = "AA" + color_data + color_r + color_g + color_b + color_liangdu + zero_light + "BB";
                        Log.d(TAG, "result=" + result + "color_liangdu=" + color_liangdu + "s=" + zero_light);
                        // Stores the picked colour, solid mode digits, angle and mode name.
                        // onResume and the power-on branch can then restore this choice.
                        editor.putString("color_rgb", color_r + color_g + color_b);
                        editor.putString("color_data", "33FFFF");
                        // This saves the slider progress, the brightness byte sent. onResume puts
                        // it back on the slider.
                        editor.putInt("color_liangdu", mSeekbar_color.getProgress());
                        editor.putFloat("color_jiaodu", (float) atan);
                        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
                        editor.commit();
                        // Unlike the preset buttons, a colour picked by touch is sent once, 200 ms
                        // after release, and only while the light is on.
                        if (isLightOpen) {
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                                }
                            }, 200);
                        }
                    }
                    // The mode label switches to solid even when the release fell outside the
                    // image.
                    mTextview_mode.setText(R.string.lightragment_solid);
                    break;
                // Dragging only turns the pointer. No colour is read, saved or sent until
                // ACTION_UP.
                case MotionEvent.ACTION_MOVE:
                    atan = 0;
                    vector = 0;
                    eventX = event.getX();
                    eventY = event.getY();
                    ey = Math.abs(eventY);
                    ex = Math.abs(eventX);
                    yx = Math.abs(yuan_x);
                    yy = Math.abs(yuan_y);
                    x_x = Math.abs(ex - yx);
                    x_y = Math.abs(ey - yy);
                    Log.d(TAG, "eventX=" + eventX + "eventY=" + eventY);
                    if (ey <= yy && ex >= yx) {
                        vector = x_x / x_y;
                        atan = 180 * Math.atan(vector) / Math.PI;
                    } else if (ey > yy && ex > yx) {
                        vector = x_y / x_x;
                        atan = 90 + 180 * Math.atan(vector) / Math.PI;
                    } else if (ey > yy && ex < yx) {
                        vector = x_x / x_y;
                        atan = 180 + 180 * Math.atan(vector) / Math.PI;
                    } else if (ey <= yy && ex <= yx) {
                        vector = x_y / x_x;
                        atan = 270 + 180 * Math.atan(vector) / Math.PI;
                    }
                    Log.d(TAG, "v1==" + vector);
                    Log.d(TAG, "ey==" + ey);
                    Log.d(TAG, "yy==" + yy);
                    Log.d(TAG, "ex==" + ex);
                    Log.d(TAG, "yx==" + yx);
                    setPointerAngle((float) atan);
                    Log.d(TAG, "atan111==" + atan);
                    Log.d(TAG, "------------------------------------------------------------");
                    break;
            }
        } else if (view.getId() == R.id.light_lin) {//背景布局
            // A touch on the background layout only hides the mode list.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setColorUnchoose();
                    break;
            }
        }
        return true;
    }

    /**
     * Bitmap and pixel channels from the last touch inside the image. The preset buttons read
     * green and blue from these fields.
     */
    private Bitmap bitmap;
    private int pixel, red, green, blue;

    //设计蓝色灯光
    private void setLightButton2() {
        // Blue preset: the pointer goes to 125 degrees and the frame carries the fixed colour
        // "0000FF" with the current slider brightness.
        mTextview_mode.setText(R.string.lightragment_solid);
        color_liangdu = Integer.toHexString(mSeekbar_color.getProgress());
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        int _zero = getZeroOfTime(color_liangdu);
        setPointerAngle(125);
        color_r = Integer.toHexString(Color.red(Color.BLUE));
        color_g = Integer.toHexString(Color.green(Color.BLUE));
        color_b = Integer.toHexString(Color.blue(Color.BLUE));
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        color_g = Integer.toHexString(green);
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        color_b = Integer.toHexString(blue);
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        // 2 + 18 = 20 is the zero bits of "33FFFF" (4) plus "0000FF" (16). At progress 0 the sum
        // is 28, giving "AA33FFFF0000FF001cBB".
        zero = _zero + 2 + 18;
        String zero_light = Integer.toHexString(zero);
        if (zero_light.length() < 2) {
            zero_light = "0" + zero_light;
        }
        result = "AA33FFFF0000FF" + color_liangdu + zero_light + "BB";
        // Only the angle and mode name are saved here. The colour and brightness preferences keep
        // their previous values.
        editor.putFloat("color_jiaodu", 125);
        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        editor.commit();
        // Like the other presets, the frame is sent at once and again 200 ms later, and only while
        // the light is on.
        if (isLightOpen) {
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                }
            }, 200);
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);
        }
    }

    //设计红色灯光
    private void setLightButton3() {
        // Red preset: the pointer goes to 0 degrees and the frame carries the fixed colour
        // "FF0000".
        mTextview_mode.setText(R.string.lightragment_solid);
        color_liangdu = Integer.toHexString(mSeekbar_color.getProgress());
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        int _zero = getZeroOfTime(color_liangdu);
        setPointerAngle(0);
        color_r = Integer.toHexString(Color.red(Color.RED));
        color_g = Integer.toHexString(Color.green(Color.RED));
        color_b = Integer.toHexString(Color.blue(Color.RED));
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        color_g = Integer.toHexString(green);
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        color_b = Integer.toHexString(blue);
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        // 20 is the zero bits of "33FFFF" (4) plus "FF0000" (16). At progress 255 the brightness
        // adds 0, giving checksum "14".
        zero = _zero + 2 + 18;
        String zero_light = Integer.toHexString(zero);
        if (zero_light.length() < 2) {
            zero_light = "0" + zero_light;
        }
        result = "AA33FFFFFF0000" + color_liangdu + zero_light + "BB";
        editor.putFloat("color_jiaodu", 0);
        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        editor.commit();
        if (isLightOpen) {
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                }
            }, 200);
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);
        }
    }

    /**
     * 黄色灯光
     */
    private void setLightButton4() {
        // Yellow preset: the pointer goes to 315 degrees and the colour digits come from
        // Color.YELLOW, so they are lower case.
        mTextview_mode.setText(R.string.lightragment_solid);
        color_liangdu = Integer.toHexString(mSeekbar_color.getProgress());
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        int _zero = getZeroOfTime(color_liangdu);
        setPointerAngle(315);
        color_r = Integer.toHexString(Color.red(Color.YELLOW));
        color_g = Integer.toHexString(Color.green(Color.YELLOW));
        color_b = Integer.toHexString(Color.blue(Color.YELLOW));
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        // Color.YELLOW is 0xFFFFFF00, so r, g and b are "ff", "ff" and "00". The 4 added below is
        // the zero bits of 33FFFF. At progress 0 the total is 0 + 0 + 8 + 4 + 8 = 20, giving "14"
        // and the frame "AA33FFFFffff000014BB".
        int z0 = getZeroOfTime(color_r);
        int z1 = getZeroOfTime(color_g);
        int z2 = getZeroOfTime(color_b);
        zero = (z0 + 4 + z1 + z2 + _zero);
        String zero_light = Integer.toHexString(zero);
        if (zero_light.length() < 2) {
            zero_light = "0" + zero_light;
        }
        result = "AA33FFFF" + color_r + color_g + color_b + color_liangdu + zero_light + "BB";

        // Only the angle and mode name are saved. The yellow colour is not stored under
        // "color_rgb".
        editor.putFloat("color_jiaodu", 315);
        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        editor.commit();
        if (isLightOpen) {
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                }
            }, 200);
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);
        }
    }

    //设计绿色灯光
    private void setLightButton1() {
        // Green preset: the pointer goes to 225 degrees and the colour digits come from
        // Color.GREEN.
        mTextview_mode.setText(R.string.lightragment_solid);
        color_liangdu = Integer.toHexString(mSeekbar_color.getProgress());
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        // These logs show the channels of the last touched pixel, not the green being sent.
        Log.d(TAG, "--------------------------------------");
        Log.d(TAG, "r=" + red);
        Log.d(TAG, "g=" + green);
        Log.d(TAG, "b=" + blue);
        setPointerAngle(225);
        color_r = Integer.toHexString(Color.red(Color.GREEN));
        color_g = Integer.toHexString(Color.green(Color.GREEN));
        color_b = Integer.toHexString(Color.blue(Color.GREEN));
        if (color_r.length() < 2) {
            color_r = "0" + color_r;
        }
        if (color_g.length() < 2) {
            color_g = "0" + color_g;
        }
        if (color_b.length() < 2) {
            color_b = "0" + color_b;
        }
        int _zero = getZeroOfTime(color_liangdu);
        // Color.GREEN is 0xFF00FF00, giving "00", "ff" and "00". With the 4 zero bits of
        // 33FFFF that makes 20, plus the brightness zero bits.
        int z0 = getZeroOfTime(color_r);
        int z1 = getZeroOfTime(color_g);
        int z2 = getZeroOfTime(color_b);
        // At progress 0 the sum is 8 + 4 + 0 + 8 + 8 = 28, so the frame is "AA33FFFF00ff00001cBB".
        zero = (z0 + 4 + z1 + z2 + _zero);
        String zero_light = Integer.toHexString(zero);
        if (zero_light.length() < 2) {
            zero_light = "0" + zero_light;
        }
        result = "AA33FFFF" + color_r + color_g + color_b + color_liangdu + zero_light + "BB";
        // As with the other presets, only the angle and mode name are persisted.
        editor.putFloat("color_jiaodu", 225);
        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        editor.commit();
        if (isLightOpen) {
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                            BleDefinedUUID.Characteristic.UUID_DATA, result, true);
                }
            }, 200);
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the colour slider is handled. Any other SeekBar falls through to default.
        switch (seekBar.getId()) {
            case R.id.color_seekbar:
                // The frame is built inside the Runnable, so it uses the progress as it stands 200
                // ms after release.
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        color_rgb = preferences.getString("color_rgb", "FF0000");
                        color_liangdu = Integer.toHexString(mSeekbar_color.getProgress());
                        Log.d(TAG, "progress" + mSeekbar_color.getProgress());
                        Log.d(TAG, "color_liangdu" + color_liangdu);
                        if (color_liangdu.length() < 2) {
                            color_liangdu = "0" + color_liangdu;
                        }
                        int d = getZeroOfTime(color_rgb);
                        int l = getZeroOfTime(color_liangdu);
                        // 4 is the zero bits of the fixed "33FFFF". With colour "FF0000" and
                        // progress 128 ("80", 7 zeros) the sum is 16 + 7 + 4 = 27, giving "1b".
                        zero = d + l + 4;
                        zero_liangdu = Integer.toHexString(zero);
                        if (zero_liangdu.length() < 2) {
                            zero_liangdu = "0" + zero_liangdu;
                        }
                        result = "AA33FFFF" + color_rgb + color_liangdu + zero_liangdu + "BB";
                        // Saving the progress and "33FFFF" lets the power-on branch rebuild this
                        // same frame. The saved mode name is not changed.
                        editor.putInt("color_liangdu", mSeekbar_color.getProgress());
                        editor.putString("color_data", "33FFFF");
                        editor.commit();
                        if (isLightOpen) {
                            Log.d(TAG, "result2=" + result);
                            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService,
                                    BleDefinedUUID.Characteristic.UUID_DATA, result, true);

                        }
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    @Override
    public void deviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Each device's code is stored under its hardware address. When nothing has been saved
        // the frame is just "CODE=".
        String code_save = preferences.getString(device.getAddress(), "");
        Log.d("mainFragemnt", "enable" + bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()) {
            bluetoothCore.startScan();
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
        }
    }

    @Override
    public void connectingToDevice(BluetoothDevice device) {

        bluetoothCore.stopScan();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        // Scanning is stopped and then restarted when the adapter is on.
        bluetoothCore.stopScan();
        String code_save = preferences.getString(gatt.getDevice().getAddress(), "");
        Log.d("mainFragemnt", "enable" + bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()) {
            bluetoothCore.startScan();
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
        }
        // This send runs whether or not the adapter is on. When it is on, the device receives the
        // code twice in a row.
        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
    }

    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        bluetoothCore.startScan();
        if (bluetoothCore.getAdapter() == null || !bluetoothCore.getAdapter().isEnabled()) {
            bluetoothCore.getDevices().clear();
        }
    }

    @Override
    public void readyToUse(final BluetoothGatt gatt) {
        Log.e("mainFragemnt", "hi");

        try {
            mTimerHandler.postDelayed(new Runnable() {
                // Holds the code looked up in the outer Runnable so the inner Runnable can send it
                // later.
                String device_save;

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // The state is checked again when the Runnable runs, because the connection
                    // may have dropped during the delay.
                    if (bluetoothCore.getBluetoothState() == BluetoothCore.BluetoothState.Connected) {

                        Log.d("xch", "mainFragemnt===" + bluetoothCore.getBluetoothState());
                        bluetoothCore.setNotificationForCharacteristic(
                                BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_CONFIG, true);
                        Log.e("mainFragemnt", "hi3");

                        Log.e("mainFragemnt", gatt.getDevice().toString());
                        if (siteno.contains(gatt.getDevice().getAddress())) {
                            Log.e("mainFragemnt", "hi4");
                            device_save = preferences.getString(gatt.getDevice().getAddress(), "");
                            Log.e("mainFragemnt", "davice_save11=" + gatt.getDevice().toString());
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("mainFragemnt", "hi2");
                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + device_save);
                                    Log.e("mainFragemnt", "davice_save=" + device_save);
                                }
                            }, 400);

                        }
                    }
                }

            }, SET_NOTIFICATION_TIME_INTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receivedNewValueForCharacteristic(BluetoothGatt gatt,
                                                  BluetoothDevice device, BluetoothGattService service,
                                                  BluetoothGattCharacteristic ch, String strValue, int intValue,
                                                  byte[] rawValue, String timestamp, int eventSource) {

    }

    @Override
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device,
                                BluetoothGattService service, BluetoothGattCharacteristic characteristic) {


    }

    @Override
    public void completeToWrite(boolean result, BluetoothGatt gatt, BluetoothDevice device,
                                BluetoothGattService service, BluetoothGattCharacteristic ch,
                                String description) {

    }

    @Override
    public void deviceCleared() {

    }

    @Override
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

    }
}
