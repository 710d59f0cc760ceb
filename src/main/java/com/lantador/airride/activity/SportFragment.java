/*
 * Runs a ride-tracking screen: it shows a map with the phone's position, counts ride seconds with
 * a one-second timer, and fills speed, average speed and distance from six-byte frames sent by a
 * Bluetooth LE device. Map location fixes are recorded as altitude/longitude/latitude JSON points
 * while a ride runs and not paused. Bluetooth callbacks send a stored numeric code to each
 * connected device; the device answers CODE_OK or CODE_NG, and repeated rejections prompt for a
 * new six-digit code and end in a disconnect. Finishing hands the totals to a history screen,
 * stores them in a local database and, when logged in, posts them to a server, then resets the
 * counters. The field num, 1 for kilometres or 0.6213712 for miles, is the unit factor shared by
 * the display paths and comes from the "unit_state" preference.
 */
package com.lantador.airride.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.bean.ChangeToHour;
import com.lantador.airride.bean.VolleySingleton;
import com.lantador.airride.core.BleDefinedUUID;
import com.lantador.airride.core.BluetoothCore;
import com.lantador.airride.core.BluetoothEventListener;
import com.lantador.airride.database.GPSInfo;
import com.lantador.airride.database.GPSInfoService;
import com.lantador.airride.utils.Constants;
import com.lantador.airride.utils.ServerUrl;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:运动界面fragment
 */

public class SportFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMyLocationButtonClickListener, LocationSource.OnLocationChangedListener
        , LocationSource,BluetoothEventListener {

    /**
     * Delay in milliseconds between readyToUse and enabling notifications on the config
     * characteristic; the saved code is sent 400 ms after that.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    private static final String TAG = "SportFragment";

    private View rootview;
    private ImageView mImage_top;

    private ImageView mImage_music;
    private TextView mText_speed, mText_avg_speed, mText_time, mText_distance;
    private Button mButton_start, mButton_finish, mButton_pause;

    /**
     * Asks for fixes every 5000 ms at high accuracy, accepting them as often as every 16 ms when
     * another client gets them sooner.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)// 5 seconds
            .setFastestInterval(16)// 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private SupportMapFragment mapFragment;
    private GoogleApiClient mGoogleApiClient;
    //GPS信号监听
    private LocationManager mLocationManager;
    private LocationSource.OnLocationChangedListener mListener;
    private GoogleMap mMap;

    private Location mLocation;
    /**
     * Latest fix; onLocationChanged copies the previous pair into startLat before overwriting
     * them, so each distance is measured from the fix before it.
     */
    private Double latitude = 0.0, longitude = 0.0, altitude = 0.0;

    private MarkerOptions markerOptions;
    private Marker marker;
    private boolean isStartLocation = false;
    private JSONObject mLocationObject;
    private JSONArray mLocationArray;
    private boolean myConnected;
    /**
     * Bound to the looper of the thread that constructs the fragment, so messages sent from the
     * Timer thread update the views there; message 10 shows current_time and only then increments
     * it, so the first tick of a ride shows 0 and leaves the counter at 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    mText_time.setText(ChangeToHour.changeTomin(current_time));
                    current_time++;
                    break;
            }

        }
    };
    /**
     * True while paused, when the pause button reads "Resume"; while it is true, fixes are neither
     * recorded nor drawn and the seconds timer is cancelled.
     */
    private boolean isResume = false;
    /**
     * Ride seconds, advanced once per timer tick; it is also the divisor for the average speed in
     * the 0xf2 frame handler.
     */
    private int current_time = 0;
    private Polyline polyline;
    private PolylineOptions rectOptions;
    private List<LatLng> pointList;
    private Timer locationTime;
    private TimerTask locationTask;
    /**
     * Difference between two device odometer readings, already in the display unit because both
     * readings were multiplied by num.
     */
    private double totalDistance = 0;
    private LatLng lalng;
    private LatLng startLat;
    /**
     * Set by the finish button and consumed by the next location fix, which then draws the red end
     * marker and clears it.
     */
    private boolean isStop = false;
    private double distance;
    private double topSpeed;
    /**
     * Device odometer readings in the display unit: v_start is overwritten by every 0xf2 frame
     * before a ride starts, v_end by every one during the ride.
     */
    double v_start = 0;
    double v_end = 0;
    private double avg_speed;
    private float mSpeed = 0.0F;
    private boolean isLogin = false;
    private SharedPreferences preferences;
    private String email;
    private String unit_danwwei;
    /**
     * Unit factor applied to device values: 1 for kilometres, 0.6213712 for miles; a unit string
     * other than Mile or KM keeps the previous factor.
     */
    private double num = 1;
    private GPSInfoService gpsinfoService = null;
    private String location;
    /**
     * timeInterval is the ride start in whole seconds since the epoch; at finish
     * timeInterval_start copies it and timeInterval_stop takes the current time in milliseconds.
     */
    private long timeInterval,timeInterval_start, timeInterval_stop;
    private long time;
    private SharedPreferences.Editor preferencesEditor;


    private BluetoothCore bluetoothCore;
    private Handler mTimerHandler;
    /**
     * Last non-empty code typed in the code dialog; on CODE_OK it is stored under the device's
     * address so later connections send it automatically.
     */
    private String value_psw;//获取的密码
    private AlertDialog mCurrentDlg;
    /**
     * Addresses of devices that have accepted a code, persisted under "device_saved"; readyToUse
     * sends a saved code only to devices in this set.
     */
    private Set<String> siteno;
    /**
     * Consecutive CODE_NG answers, capped at 4; reset to 0 on CODE_OK and when the code dialog is
     * cancelled.
     */
    private int count_i;
    /**
     * Set when the code dialog's OK is pressed and cleared by the next rejection handled, so the
     * second to fourth rejections act only after a fresh user attempt.
     */
    private boolean isClick;
    /**
     * Gate for starting a ride: set on connect, on CODE_OK and on any valid data frame; cleared on
     * CODE_NG and on disconnect.
     */
    private boolean isConnect;
    private boolean onceShow;
    /**
     * True while the disconnect dialog from showDisconnect is open, so further disconnects do not
     * stack another copy.
     */
    private boolean alreadyShow;
    /**
     * Makes the connection-success toast appear once per accepted code; a CODE_NG answer clears it
     * so the next CODE_OK toasts again.
     */
    private boolean toasted;
    /**
     * True between onStart and onPause; Bluetooth callbacks show dialogs and handle code answers
     * only while it is set.
     */
    private boolean isCurrent;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept because initView finds every view through it.
        rootview = inflater.inflate(R.layout.sport_fragment, container, false);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initEvent: it finds the views and reads unit_danwwei, both of
        // which initEvent dereferences.
        initView();
        initEvent();
        // Builds the GoogleApiClient that is connected a few steps later; calling connect before
        // this would hit a null field.
        initMyLocation();
        //获取GPS数据库
        gpsinfoService = new GPSInfoService(getActivity());
        // The map is a child fragment with id map in the layout; getMapAsync later calls
        // onMapReady, which requests location updates once permission is present.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);
        mGoogleApiClient.connect();

    }

    private void initMyLocation() {

        // Location fixes come from this LocationManager; the GoogleApiClient only reports its
        // connection state through myConnected.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    /**
     * Wires all click handlers to onClick and sets the zeroed labels and num for the saved unit.
     */
    private void initEvent() {

        mButton_start.setOnClickListener(this);
        mButton_pause.setOnClickListener(this);
        mButton_finish.setOnClickListener(this);
        mImage_music.setOnClickListener(this);
        mImage_top.setOnClickListener(this);
        // Any unit string other than Mile or KM leaves the labels as laid out and num at 1.
        if (unit_danwwei.equals("Mile")) {
            mText_speed.setText("0.0 MPH");
            mText_avg_speed.setText("0.0 MPH");
            mText_distance.setText("0.0 Mile");
            num = 0.6213712;
        } else if (unit_danwwei.equals("KM")) {
            mText_speed.setText("0.0 KMH");
            mText_avg_speed.setText("0.0 KMH");
            mText_distance.setText("0.0 KM");
            num = 1.000000;
        }

    }

    private void initView() {

        mImage_top = (ImageView) rootview.findViewById(R.id.sport_top_iv);
        mImage_music = (ImageView) rootview.findViewById(R.id.sport_music);
        mText_speed = (TextView) rootview.findViewById(R.id.sport_text_speed);
        mText_avg_speed = (TextView) rootview.findViewById(R.id.sport_text_avg_speed);
        mText_time = (TextView) rootview.findViewById(R.id.sport_text_time);
        mText_distance = (TextView) rootview.findViewById(R.id.sport_text_distance);
        mButton_start = (Button) rootview.findViewById(R.id.sport_button_start);
        mButton_finish = (Button) rootview.findViewById(R.id.sport_button_finish);
        mButton_pause = (Button) rootview.findViewById(R.id.sport_button_pause);
        mRl_unstart = (RelativeLayout) rootview.findViewById(R.id.sport_rl_unstart);
        //获取共享参数
        preferences = MyApplication.preferences;
        preferencesEditor =preferences.edit();
        pointList = new ArrayList<>();
        mLocationArray = new JSONArray();
        // Login state and email are read once per view creation; post runs only when this was true
        // at that moment.
        isLogin = preferences.getBoolean(Constants.PREFERENCES_ISLOGIN, false);
        if (isLogin) {
            email = preferences.getString("name", "");
        }
        // Mile is the default unit when none has been saved.
        unit_danwwei = preferences.getString("unit_state", "Mile");
        /**发送密码*/
        mTimerHandler = new Handler();
        // The one-element set is only the default for getStringSet; the result is copied into a
        // new HashSet because the set returned by SharedPreferences must not be modified, and
        // siteno is later changed and written back.
        siteno = new HashSet<>();
        siteno.add("a");

        siteno = new HashSet<>(preferences.getStringSet("device_saved", siteno));

    }

    private RelativeLayout mRl_unstart;

    @Override
    @SuppressLint("NewApi")
    public void onStart() {
        super.onStart();
        // Lets Bluetooth callbacks show dialogs and toasts again.
        isCurrent = true;
        // The core is created and this listener registered only once per fragment instance, so
        // returning to the screen does not add duplicate listeners or restart the first scan.
        if (bluetoothCore == null) {
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(getActivity());
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------","starScan");
        }
        // While no device is connected the core is told the main screen is in front.
        if (bluetoothCore.getBluetoothState() != BluetoothCore.BluetoothState.Connected) {
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Same guard as onStart; once onStart has run, only the background-state call below still
        // applies.
        if (bluetoothCore == null) {
            bluetoothCore = BluetoothCore.getInstance().initializeBluetooth(getActivity());
            bluetoothCore.addBluetoothEventListener(this);
            bluetoothCore.startScan();
            Log.e("-------","starScan");
        }
        if (bluetoothCore.getBluetoothState() != BluetoothCore.BluetoothState.Connected) {
            bluetoothCore.setBackground(BluetoothCore.BackgroundState.Back_Main);
        }
        // Re-reading the unit here lets a change made on another screen take effect on return; the
        // labels reset to zero values in the new unit.
        unit_danwwei = preferences.getString("unit_state", "Mile");
        if (unit_danwwei.equals("Mile")) {
            mText_speed.setText("0.0 MPH");
            mText_avg_speed.setText("0.0 MPH");
            mText_distance.setText("0.0 Mile");
            num = 0.6213712;
        } else if (unit_danwwei.equals("KM")) {
            mText_speed.setText("0.0 KMH");
            mText_avg_speed.setText("0.0 KMH");
            mText_distance.setText("0.0 KM");
            num = 1.000000;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bluetooth callbacks that arrive while paused skip their dialogs and code handling.
        isCurrent = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the API client, the location updates, the Bluetooth listener and the seconds
        // timer so none of them call back into a destroyed fragment.
        mGoogleApiClient.disconnect();
        mLocationManager.removeUpdates(mLocationListener);
        bluetoothCore.removeBluetoothEventListener(this);
        if (locationTime != null) {
            locationTime.cancel();
        }
    }

    //检测定位权限
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转到最近活动界面
            case R.id.sport_top_iv:
                // Opens the recent-activities screen.
                Intent intent_iv = new Intent(getActivity(), ActivitiesAcvitity.class);
                intent_iv.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent_iv);
                break;
            //跳转到系统播放器
            case R.id.sport_music:
                // Starts whatever activity handles this music-player action string.
                Intent intent_music = new Intent("android.intent.action.MUSIC_PLAYER");
                intent_music.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent_music);
                break;
            //开始运动
            case R.id.sport_button_start:
                // A ride can start only while isConnect is set, i.e. after a connection, a CODE_OK
                // answer or a data frame, and before any rejection or disconnect.
                if (isConnect) {
                    startRide();
                }else {
                    Toast.makeText(getActivity(), "Please connect your AIR RIDE.", Toast.LENGTH_LONG).show();
                }
                break;
            //结束运动
            case R.id.sport_button_finish:

                // Stops the timer, resets ride and button state and clears the map, then
                // turnToTrackHistory reads the totals before resetting them.
                isStop = true;
                if (locationTime != null) {

                    locationTime.cancel();
                }
                if (locationTask != null) {

                    locationTask.cancel();
                }

                isStartLocation = false;
                isResume = false;
                mButton_pause.setText("Pause");
                mButton_pause.setBackground(getResources().getDrawable(R.mipmap.sport_pause));
                mButton_start.setVisibility(View.VISIBLE);
                mRl_unstart.setVisibility(View.GONE);
                if (mMap != null) {

                    // Clearing the map removes the route polylines and the start marker; the next
                    // fix draws the red end marker because isStop is set.
                    mMap.setMyLocationEnabled(false);
                    mMap.clear();
                }
                checkPermission();
                turnToTrackHistory();

                break;
            //暂停
            case R.id.sport_button_pause:
                // Resuming builds a new Timer and TimerTask because a cancelled java.util.Timer
                // cannot be scheduled again; current_time is untouched, so counting continues from
                // where the pause stopped it.
                if (isResume) {
                    isResume = false;
                    locationTime = new Timer();
                    locationTask = new TimerTask() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(10);
                        }
                    };

                    locationTime.schedule(locationTask, 0, 1000);
                    mButton_pause.setText("Pause");
                    mButton_pause.setBackground(getResources().getDrawable(R.mipmap.sport_pause));

                } else {
                    // Pausing cancels the timer and sets isResume, which also stops fixes from
                    // being recorded or drawn.
                    mButton_pause.setText("Resume");
                    mButton_pause.setBackground(getResources().getDrawable(R.mipmap.sport_resume));
                    locationTime.cancel();
                    isResume = true;
                }
                break;

        }
    }

    /**
     * Kept as fields so the getParams override in post returns the same map that post filled.
     */
    String url;
    Map<String, String> map;

    private void turnToTrackHistory() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(1500);
            }
        };
        // The message is handled only after this method returns, by which time current_time has
        // been reset below, so the time label shows the reset value.
        mHandler.sendEmptyMessage(10);//终点计时
        // Snapshots for post, which reads location, time and timeInterval_start rather than the
        // live ride fields.
        location = changeJsonToData(mLocationArray);
        time = current_time;
        timeInterval_stop = System.currentTimeMillis();
        timeInterval_start =timeInterval;
        Intent intent = new Intent();
        intent.setClass(getActivity(), TrackHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        // All totals travel as strings except the seconds count; timeInterval is the start time in
        // whole seconds.
        bundle.putString("location", changeJsonToData(mLocationArray));
        bundle.putString("distance",""+totalDistance);
        bundle.putString("topSpeed",""+topSpeed);
        bundle.putString("avg_speed",""+avg_speed);
        bundle.putString("timeInterval",""+timeInterval);
        bundle.putInt("time",current_time);
        intent.putExtras(bundle);
        startActivity(intent);

        // save and post must run before the reset below, since both read totalDistance, topSpeed
        // and the snapshots taken above.
        save();
        if (isLogin) {
            post();
        }
        // avg_speed, v_start and v_end are not reset here; the next 0xf2 frame before a new ride
        // overwrites v_start.
        current_time = 0;
        topSpeed = 0;
        totalDistance = 0;
        mLocationArray = new JSONArray();
        pointList = new ArrayList<>();
    }

    /**
     * 将运动的数据保存到本地数据库
     */
    public void save() {
        // Stores one row per finished ride; every column is passed as a string, including the
        // point list as JSON text.
        gpsinfoService = new GPSInfoService(getActivity().getApplicationContext());
        String save_location = changeJsonToData(mLocationArray);
        String current_start = String.valueOf(timeInterval);
        String current_distance = String.valueOf(totalDistance);
        // time is the snapshot taken in turnToTrackHistory, so save must run after it.
        String current_ntime = String.valueOf(time);
        String current_topSpeed = String.valueOf(topSpeed);
        String current_avgSpeed =String.valueOf(avg_speed);
        GPSInfo gpsInfo = new GPSInfo(save_location, current_start, current_distance, current_ntime,current_topSpeed,current_avgSpeed);
        gpsinfoService.insert(gpsInfo);
        Log.d(TAG, "save_location--" + save_location);
        Log.d(TAG, "current_start--" + current_start);
        Log.d(TAG, "current_distance--" + current_distance);
        Log.d(TAG, "current_ntime--" + current_ntime);
        Log.d(TAG, "current_topSpeed--" + current_topSpeed);
        Log.d(TAG, "current_avgSpeed--" + current_avgSpeed);
    }

    /**
     * 联网将运动的数据保存到服务器
     */
    private void post() {

        url = ServerUrl.rewrite("http://203.0.113.10/api/saveActivity.php");
        // Sent as form parameters through getParams; location holds the JSON text of the recorded
        // points.
        map = new HashMap<>();
        map.put("email", email);
        map.put("location", location);
        map.put("timeInterval", String.valueOf(timeInterval_start));

        map.put("distance", String.valueOf(totalDistance));
        map.put("time", String.valueOf(time));
        map.put("topSpeed", String.valueOf(topSpeed));
        Log.d(TAG, "email--" + map.get("email").toString());
        Log.d(TAG, "location--" + map.get("location").toString());
        Log.d(TAG, "timeInterval--" + map.get("timeInterval").toString());
        Log.d(TAG, "distance--" + map.get("distance").toString());
        Log.d(TAG, "time--" + map.get("time").toString());
        Log.d(TAG, "topspeed--" + map.get("topSpeed").toString());

        // A response whose "status" is anything but "0" shows the server's "error" text; a body
        // that is not JSON or lacks those keys is only logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "s====" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (!jsonObject.getString("status").equals("0")) {
                        Toast.makeText(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        }) {
            // Volley reads this map as the POST form body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return map;
            }
        };

        // The request is queued and runs asynchronously; the counters reset right after this call
        // return without waiting for the response.
        VolleySingleton.getVolleySingleton(getActivity()).

                addToRequestQueue(stringRequest);

    }


    /**
     * 开始定位和定时器
     */
    private void startRide() {
        // Request code 1 matches onRequestPermissionsResult; a grant there enables the map layer
        // but does not start the ride, so start must be pressed again.
        int permission_location = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission_location != PackageManager.PERMISSION_GRANTED) {
            //没有权限，去申请权限，会弹出对话框
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            Log.d(TAG, "申请权限！--onClick");
        } else {
            //有权限，做相应的事情，如找到位置并放置在地图上
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
            // From here fixes are recorded and 0xf2 frames update v_end instead of v_start.
            isStartLocation =true;
            mButton_start.setVisibility(View.GONE);
            mRl_unstart.setVisibility(View.VISIBLE);
            // Whole seconds since the epoch; for example 5250 ms becomes 5.
            timeInterval = (long) (System.currentTimeMillis() / 1000.0);
            locationTime = new Timer();
            locationTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(10);
                }
            };
            // Ticks every 1000 ms starting at once, each posting message 10 to the handler that
            // shows and advances current_time.
            locationTime.schedule(locationTask, 0, 1000);
        }
    }

    /**
     * 地图就绪回调
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept for drawing markers and the route; until this runs, mMap is null and the map steps
        // elsewhere are skipped.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        int permission_location = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission the dialog is requested and location updates wait for
        // onRequestPermissionsResult.
        if (permission_location != PackageManager.PERMISSION_GRANTED) {
            //没有权限，去申请权限，会弹出对话框
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            Log.d(TAG, "申请权限！--onClick");
        } else {
            //有权限，做相应的事情，如找到位置并放置在地图上
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);
                getCurrentLocation();
            }
        }

    }

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Both permission requests in this class use code 1; grantResults can be empty when the
        // request is interrupted, so that case is ignored.
        if (requestCode == 1 && grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (mMap != null) {

                    checkPermission();
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    getCurrentLocation();
                }

            } else {
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");

            }

        }
    }

    /**
     * Tracks the GoogleApiClient connection state.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        myConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        myConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        // Stores the listener the map passes when this object acts as its location source.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

        mLocationListener = null;
    }

    //获取位置及信息精度变化回调
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {

            // For each fix: the previous position becomes startLat and the distance to the new one
            // is measured in metres; the point is recorded while riding and not paused, and added
            // to the route only if it lies at least 100 m from the previous fix, e.g. a fix 150 m
            // away is drawn while one 40 m away is only recorded.
            if (location != null) {
                startLat = new LatLng(latitude, longitude);
                Log.d(TAG, "onLocationChanged2---latitude2=" + String.valueOf(latitude) + "longitude=" + String.valueOf(longitude));
                mLocation = location;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                altitude = mLocation.getAltitude();
                lalng = new LatLng(latitude, longitude);
                Log.d(TAG, "onLocationChanged2---latitude3=" + String.valueOf(latitude) + "longitude=" + String.valueOf(longitude));
                distance = getDistance(startLat, lalng);
                Log.d(TAG, "distance=" + distance);
                if (isStartLocation && !isResume) {
                    mLocationObject = changeDataToJson(altitude, longitude, latitude);
                    mLocationArray.put(mLocationObject);
                }
                if (distance >= 100 && isStartLocation && !isResume) {
                    // Location.getSpeed is in metres per second, and topSpeed is raised only on
                    // fixes that pass the 100 m test.
                    if (topSpeed < mLocation.getSpeed()) {
                        topSpeed = mLocation.getSpeed();
                    }

                    // Each qualifying fix adds a new polyline holding the whole point list, so the
                    // map holds one red line per qualifying fix, each drawing the full path so
                    // far.
                    rectOptions = new PolylineOptions();
                    rectOptions.add(lalng);
                    polyline = mMap.addPolyline(rectOptions);
                    polyline.setWidth(15);
                    polyline.setColor(Color.RED);
                    polyline.setGeodesic(true);
                    pointList.add(lalng);
                    polyline.setPoints(pointList);

                }
                // drawMarker clears the map before placing the red marker.
                if (isStop) {
                    if (marker != null) {
                        marker.remove();
                    }
                    drawMarker(mLocation, R.mipmap.location_red);
                    isStop = false;
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * 返回到当前位置
     */
    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false leaves the map's default my-location behaviour in place when there is no
        // fix yet.
        if (mLocation == null) {
            return false;
        } else {
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            // Zoom level 13, the same as drawMarker.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,13));
            return true;
        }
    }

    /**
     * 获取位置信息和位置精度
     */

    private void getCurrentLocation() {
        // Each enabled provider is asked for updates at most once per 1000 ms or 1 m; when both
        // are enabled, the network provider's last known fix overwrites the GPS one, so the marker
        // uses it when present.
        boolean GPS_EEABLED = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean NETWORK_EDABLED = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        //参数：provider——要注册的地址类型；minTime——更新之间的最小间隔时间(毫秒)；minDistance——更新之间的最小距离(米)
        if (GPS_EEABLED || NETWORK_EDABLED) {
            if (GPS_EEABLED) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
                //获取到上次保存的位置
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--gps--" + mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }
            if (NETWORK_EDABLED) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mLocationListener);
                checkPermission();
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (mLocation != null) {
                    Log.d(TAG, mLocation.getLatitude() + "--wifi--" + mLocation.getLongitude());
                    longitude = mLocation.getLongitude();
                    latitude = mLocation.getLatitude();
                }
            }

        }
        // The green start marker is drawn only when some provider had a last known fix.
        if (mLocation != null) {
            drawMarker(mLocation, R.mipmap.location_green);
        }

    }

    /**
     * 绘制出"当前位置"
     */
    private void drawMarker(Location location, int pic) {
        // Nothing is drawn before onMapReady has set mMap.
        if (mMap == null) {
            return;
        }
        // Clearing removes every marker and polyline, so only this marker remains.
        mMap.clear();

        LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());
        markerOptions = new MarkerOptions().position(gps).icon(BitmapDescriptorFactory.fromResource(pic)).title("Current Position");
        marker = mMap.addMarker(markerOptions);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
    }


    /**
     * Builds one route point; JSONObject.put throws for NaN or infinite values, which is only
     * logged and leaves that key out.
     */
    public JSONObject changeDataToJson(final double altitude, final double longitude, final double latitude) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("altitude", altitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Rebuilds the array as JSON text by hand, comma-separated with none after the last entry; for
     * two points it gives "[{...},{...}]" and for an empty array "[]". Values come from getString,
     * so numbers appear unquoted in their Double text form.
     */
    public String changeJsonToData(final JSONArray jsonArray) {
        StringBuilder location = new StringBuilder();
        LatLng startLats = null;
        location.append("[");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsondata = (JSONObject) jsonArray.get(i);
                String altitude = jsondata.getString("altitude");
                String longitude = jsondata.getString("longitude");
                String latitude = jsondata.getString("latitude");

                if (i == jsonArray.length() - 1) {
                    location.append("{\"altitude\":" + altitude + "," + "\"longitude\":" + longitude + "," + "\"latitude\":" + latitude
                            + "}");
                    LatLng startLats1 = new LatLng(Double.valueOf(jsondata.getString("latitude")), Double.valueOf(jsondata.getString("longitude")));
                } else {

                    location.append("{\"altitude\":" + altitude + "," + "\"longitude\":" + longitude + "," + "\"latitude\":" + latitude
                            + "},");
                }
                if (i == 0) {
                    startLats = new LatLng(Double.valueOf(jsondata.getString("latitude")), Double.valueOf(jsondata.getString("longitude")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        location.append("]");
        return location.toString();
    }


    /**
     * 计算两点距离
     */
    public double getDistance(LatLng start, LatLng end) {
        // Degrees are converted to radians, and the spherical law of cosines gives the central
        // angle on a 6371 km sphere.
        double lat1 = (Math.PI / 180) * start.latitude;
        double lat2 = (Math.PI / 180) * end.latitude;

        double lon1 = (Math.PI / 180) * start.longitude;
        double lon2 = (Math.PI / 180) * end.longitude;

        //地球半径
        double R = 6371;

        //两点间距离 km，如果想要米的话，结果*1000就可以了
        double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;
        // Kilometres times 1000 gives metres; for example points 0.001 degree of latitude apart on
        // one meridian are about 111 m apart.
        return d * 1000;
    }


    /**====================================== 蓝牙通个接口 ======================================**/
    /**
     * 发现设备。
     */
    @Override
    public void deviceFound(BluetoothDevice device, int state, byte[] scanRecord) {
        // Restarts scanning on each found device as long as the adapter is enabled.
        Log.d("mainFragemnt","enable"+bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()){
            bluetoothCore.startScan();
        }

    }

    /**
     * 链接设备。
     */
    @Override
    public void connectingToDevice(BluetoothDevice device) {
        // Scanning stops while a connection attempt is under way.
        bluetoothCore.stopScan();
    }

    /**
     * 已连接设备。
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void deviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        bluetoothCore.stopScan();
        // The code saved under this device's address, or an empty string if none, is sent as
        // "CODE=" plus the code; when the adapter is enabled, scanning restarts and the code is
        // sent twice.
        isConnect =true;
        String code_save =preferences.getString(gatt.getDevice().getAddress(), "");
        Log.d("mainFragemnt","enable"+bluetoothCore.getAdapter().isEnabled());
        if (bluetoothCore.getAdapter().isEnabled()){
            bluetoothCore.startScan();
            bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);
        }
        bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + code_save);

    }

    /**
     * 连接断开。
     */
    @Override
    public void deviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        // Scans restart and dialogs appear only while the fragment is in front; isConnect is
        // cleared in every case so a ride cannot be started.
        if(isCurrent) {
            bluetoothCore.startScan();
            // With the adapter missing or switched off, the known-device list is cleared and a
            // plain disconnect alert is shown.
            if (bluetoothCore.getAdapter() == null || !bluetoothCore.getAdapter().isEnabled()) {
                bluetoothCore.getDevices().clear();
                showDisconnect_r();
            }
            if (!alreadyShow) {
                showDisconnect();
            }
        }
        isConnect=false;
    }

    @Override
    public void deviceCleared() {

    }

    /**
     * 已连接。
     */
    @Override
    public void readyToUse(final BluetoothGatt gatt) {

        Log.e("mainFragemnt", "hi");
        try {

            // After 100 ms, if still connected, notifications are enabled on the config
            // characteristic, where the device's code answers arrive; for a saved device the saved
            // code follows 400 ms later. The try only covers posting the runnable.
            mTimerHandler.postDelayed(new Runnable() {
                // Written by the outer runnable and read by the inner one that sends the code.
                private String device_save;

                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {

                    if (bluetoothCore.getBluetoothState() == BluetoothCore.BluetoothState.Connected) {

                        Log.d("SportFragment", "mainFragemnt===" + bluetoothCore.getBluetoothState());
                        bluetoothCore.setNotificationForCharacteristic(BleDefinedUUID.Service.DeviceService,
                                BleDefinedUUID.Characteristic.UUID_CONFIG, true);
                        Log.e(TAG, "hi3");
                        Log.e(TAG, gatt.getDevice().toString());

                        if(siteno.contains(gatt.getDevice().getAddress())){
                            Log.e(TAG, "hi4");

                            device_save = preferences.getString(gatt.getDevice().getAddress(),"");
                            Log.e(TAG, "davice_save11=" +gatt.getDevice().toString());
                            mTimerHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "hi2");

                                    bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + device_save);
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

    /**
     * 收到通知。
     */
    @Override
    public void gotNotification(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {

    }

    /**
     * 收到新的值。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void receivedNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                                  BluetoothGattCharacteristic ch, String strValue, int intValue, byte[] rawValue, String timestamp, int packetType) {
        UUID uuid = ch.getUuid();
        // Code answers and data frames both arrive on the config characteristic; the raw bytes are
        // decoded with the platform default charset.
        if(uuid.equals(BleDefinedUUID.Characteristic.UUID_CONFIG)){
            String code_ok =new String(rawValue);
            Log.d(TAG, "code=" + code_ok);
            if (isCurrent) {
                Log.d(TAG, "code_ok..............................."+code_ok);
                // CODE_OK: the device is usable, rejections are forgotten, and the success toast
                // and Connected state are set once until the next rejection.
                if (code_ok.equals("CODE_OK")) {
                    isConnect = true;
                    count_i = 0;
                    if (!toasted) {
                        Toast.makeText(getActivity(), R.string.toast_conect_success, Toast.LENGTH_SHORT).show();
                        bluetoothCore.setBluetoothState(BluetoothCore.BluetoothState.Connected);
                        toasted = true;
                    }

                    // A newly accepted device is added to the core's saved list, and that whole
                    // list is merged into siteno and persisted under "device_saved".
                    if (!siteno.contains(device.getAddress())) {
                        Log.i(TAG, "siteno" + siteno);
                        bluetoothCore.addDevice(device.getAddress());
                        Log.i(TAG, "device.tostring" + device.toString());
                        Log.i(TAG, "getSavedDevices()" + bluetoothCore.getSavedDevices());
                        siteno.addAll(bluetoothCore.getSavedDevices());
                        preferencesEditor.putStringSet("device_saved", siteno);
                        preferencesEditor.commit();
                        Log.d(TAG, "mainFragemnt===11" + gatt.getDevice().toString());
                    }
                    // Saves the code typed in the dialog under this device's address so
                    // deviceConnected and readyToUse can send it next time.
                    if (value_psw != null) {
                        preferencesEditor.putString(gatt.getDevice().getAddress(), value_psw);
                        preferencesEditor.commit();

                    }
                }else if (code_ok.equals("CODE_NG")) {

                    Log.e(TAG,"CODE_NG");
                    toasted = false;
                    isConnect = false;

                    // Rejections count up to 4 and stay there: the first always opens the code
                    // dialog, the second and third do so only after OK was pressed in the dialog,
                    // and the fourth or later (again only after OK) forgets the device and
                    // disconnects.
                    count_i++;
                    if (count_i > 4) {
                        count_i = 4;
                    }
                    Log.e("",""+count_i);
                    if (count_i == 1) {
                        showBleSettingDlg();
                        Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();
                    }  else if (count_i == 2 ) {
                        if(isClick){
                            isClick =false;
                            showBleSettingDlg();
                            Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();
                        }
                    } else if (count_i == 3) {
                        if (isClick) {
                            isClick = false;
                            showBleSettingDlg();
                            Toast.makeText(getActivity(), R.string.error_passwd, Toast.LENGTH_SHORT).show();
                        }
                    } else if(count_i == 4) {
                        if (isClick) {
                            isClick = false;
                            siteno.remove(device.getAddress());
                            preferencesEditor.putStringSet("device_saved", siteno);
                            preferencesEditor.commit();
                            Toast.makeText(getActivity(), R.string.label_warning_disconnected_error_pswd, Toast.LENGTH_SHORT).show();

                            bluetoothCore.disconnect();
                            onceShow = false;
                        }
                    }
                }
            }
            //6字节数据帧：0xAA 命令 高位 低位 … 0xBB
            if(rawValue.length==6 && (rawValue[0]&0xff)==0xAA && (rawValue[5]&0xff)==0xBB){
                isConnect =true;
                // Masking with 0xff turns the signed Java bytes into 0 to 255.
                int command =(rawValue[1]&0xff);
                int valueH =(rawValue[2]&0xff);
                int valueL =(rawValue[3]&0xff);
                int value;
                byte[] bytes = {rawValue[2], rawValue[3]};
                // For example bytes 0x01 and 0x2C give 0x012C = 300.
                value = (((bytes[0]) & 0xFF) << 8) | ((bytes[1]) & 0xFF);
                Log.d(TAG, "command=" + command + "valueH=" + valueH+"valueL="+valueL);
                String str_valueH = Integer.toHexString(valueH);
                if(str_valueH.length()<2){
                    str_valueH = "0"+str_valueH;
                }
                String str_valueL = Integer.toHexString(valueL);
                if(str_valueL.length()<2){
                    str_valueL = "0"+str_valueL;
                }
                // The label unit is re-read from preferences on every frame, while num was set
                // when the view was created or resumed.
                unit_danwwei = preferences.getString("unit_state", "Mile");
                switch (command) {
                    case 0xf1:

                        // Speed uses only the low byte, in tenths of a kilometre per hour scaled
                        // by num: 100 gives 10.0 KMH, or 100 * 0.6213712 / 10 = 6.2 MPH.
                        float num_ten =(float) ((valueL)*this.num/10);
                        if ((valueL)*this.num/10 > topSpeed) {
                            topSpeed = (valueL)*this.num/10;
                        }
                        if (unit_danwwei.equals("Mile")) {
                            mText_speed.setText(String.format(Locale.CHINA, "%.1f", num_ten) + " MPH");
                        } else if (unit_danwwei.equals("KM")) {
                            mText_speed.setText(String.format(Locale.CHINA, "%.1f", num_ten)+" KMH");
                        }
                        break;
                    case 0xf2:
                        if (!isStartLocation) {
                            // The full 16-bit value is an odometer in tenths; before a ride starts
                            // each frame replaces the baseline, so the last frame before start is
                            // the reference.
                            v_start = value*this.num/10;
                            Log.d(TAG, "value=start-----------" + value);
                        } else {

                            v_end = value*this.num/10;
                            Log.d(TAG, "value=end-----------" + value);
                            // Average is distance per hour from seconds: v_start 30.0, v_end 32.5
                            // after 600 s gives 2.5 * 3600 / 600 = 15.0. isStartLocation stays
                            // true while paused, so frames keep updating distance while
                            // current_time stands still.
                            avg_speed = (v_end - v_start) * 3600 / current_time;
                            totalDistance = ((v_end - v_start));
                            Log.i(TAG, "totalDistance=" + totalDistance);
                            if (unit_danwwei.equals("Mile")) {
                                mText_distance.setText(String.format(Locale.CHINA, "%.2f", totalDistance) + " Mile");
                                mText_avg_speed.setText(String.format(Locale.CHINA, "%.1f", avg_speed) + " MPH");
                            } else if (unit_danwwei.equals("KM")) {
                                mText_distance.setText(String.format(Locale.CHINA, "%.2f", totalDistance) + " KM");
                                mText_avg_speed.setText(String.format(Locale.CHINA, "%.1f", avg_speed) + " KMH");
                            }


                        }
                        break;
                }

            }
        }

    }

    /**
     * 写结果。
     */
    @Override
    public void completeToWrite(boolean successfully, BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                BluetoothGattCharacteristic ch, String strValue) {

    }

    /**
     * 信号强度。
     */
    @Override
    public void newRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {

    }



    //限制密码输入个数
     public static void lengthFilter(final Context context, EditText editText, final int max_length, final int err_msg) {
        // Replaces the plain length filter's check with a weighted count: any character outside
        // one byte counts twice. When the text already present plus the insertion exceeds
        // max_length, the whole insertion is rejected with a toast; for max 6, "12345" plus "67"
        // counts 7 and is dropped.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(max_length) {
             @Override
             public CharSequence filter(CharSequence source, int start, int end,
                                        Spanned dest, int dstart, int dend) {
                 int destLen = getCharacterNum(dest.toString());
                 int sourceLen = getCharacterNum(source.toString());
                 if (destLen + sourceLen > max_length) {
                     Toast.makeText(context, err_msg, Toast.LENGTH_SHORT)
                             .show();
                     source = "";
                 }
                 return source;
             }
         }};
         editText.setFilters(filters);
     }
     public static int getCharacterNum(final String content) {
        // null or empty counts 0; otherwise length plus the extra weight, e.g. a three-character
        // string with one é counts 4.
        return null == content || "".equals(content) ? 0 : content.length() + getChineseNum(content);
    }

    //统计非单字节字符的个数
    public static int getChineseNum(String s) {
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // Casting to byte and back sign-extends the low 8 bits, so only U+0000 to U+007F and
            // U+FF80 to U+FFFF come back unchanged; é (U+00E9) becomes U+FFE9 and is counted.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }



    /**
     * 连接断开提示。
     */
    private void showDisconnect_r() {
        // Simple acknowledgement dialog used when the adapter is off or missing; OK only dismisses
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(R.string.label_common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.label_common_alert));
        builder.setMessage(R.string.toast_Disconnected);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * 连接断开提示。
     */
    private void showDisconnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(R.string.label_common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK clears the open flag and, if the core is Disconnected or Initialized,
                // restarts scanning from a stopped state.
                alreadyShow = false;

                if (bluetoothCore.getBluetoothState().equals(BluetoothCore.BluetoothState.Disconnected) ||
                        bluetoothCore.getBluetoothState().equals(BluetoothCore.BluetoothState.Initialized)) {
                    bluetoothCore.stopScan();
                    bluetoothCore.startScan();
                }
            }
        });
        builder.setTitle(getString(R.string.label_common_alert));
        builder.setMessage(R.string.toast_Disconnected);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show so deviceDisconnected will not open another copy while this one is up.
        alreadyShow = true;
    }


    /**
     * 输入密码对话框。
     */
    private void showBleSettingDlg() {
        // Only one code dialog exists at a time; a new rejection replaces the open one.
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }
        // The dialog is shown only while the core reports Connected, since the typed code is
        // written to the connected device.
        if (BluetoothCore.getInstance().getBluetoothState() == BluetoothCore.BluetoothState.Connected) {
            final EditText editValue = new EditText(getActivity());
            editValue.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The key listener accepts digits only, whatever the input type advertises.
            editValue.setKeyListener(new NumberKeyListener() {

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                }

                @Override
                protected char[] getAcceptedChars() {
                    String acceptedString = "0123456789";
                    char[] acceptedChars = new char[acceptedString.length()];
                    acceptedString.getChars(0, acceptedString.length(),
                            acceptedChars, 0);
                    return acceptedChars;
                }

            });
         // Caps entry at six weighted characters, i.e. six digits, with the length tip as the
         // error toast.
         lengthFilter(getActivity(),editValue,6,R.string.passwd_length_tip);
            mCurrentDlg = new AlertDialog.Builder(getActivity()).setTitle(R.string.blt_set_repassword)
                    .setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(editValue)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling gives up on the device: it disconnects and forgets
                            // earlier rejections.
                            bluetoothCore.disconnect();
                            count_i=0;
                            onceShow=false;
                            dialog.dismiss();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks that the user made an attempt, so the next CODE_NG is acted
                            // on; a non-empty code is sent and its answer arrives in
                            // receivedNewValueForCharacteristic, where value_psw is saved on
                            // CODE_OK.
                            isClick = true;
                            value_psw = editValue.getText().toString().trim();
                            // An empty entry is treated as giving up: a toast, then a disconnect.
                            if (value_psw.isEmpty()) {
                                onceShow = false;
                                Toast.makeText(getActivity(), R.string.empty_passwd, Toast.LENGTH_LONG).show();
                                bluetoothCore.disconnect();
                            } else {
                                bluetoothCore.sendData(BleDefinedUUID.Service.DeviceService, BleDefinedUUID.Characteristic.UUID_DATA, "CODE=" + value_psw);
                                Log.e("Sen", "uuid="+ BleDefinedUUID.Characteristic.UUID_DATA);
                                dialog.dismiss();
                            }
                        }
                    }).create();
            // Touching outside does not close it; only OK or cancel can, so each prompt ends in a
            // send or a disconnect.
            mCurrentDlg.setCanceledOnTouchOutside(false);
            mCurrentDlg.show();
        }

    }

}
