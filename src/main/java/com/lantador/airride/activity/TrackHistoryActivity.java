/*
 * Shows one recorded ride from its intent extras: a JSON array of points in "location", a start
 * time in seconds, a duration, and distance, top speed and average speed as strings. initView
 * binds the views and reads the extras, and initEvent then formats them by the "unit_state"
 * preference. Each onResume asks the map fragment for its map. onMapReady then clears the map and
 * redraws the route with a start and an end marker. The delete button opens an action panel and
 * then a confirm dialog. Confirming passes a GPSInfo holding only the location string to
 * GPSInfoService.delete and closes the screen.
 */
package com.lantador.airride.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.bean.ChangeToHour;
import com.lantador.airride.database.GPSInfo;
import com.lantador.airride.database.GPSInfoService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackHistoryActivity extends AppCompatActivity implements View.OnClickListener,OnMapReadyCallback {

    private Bundle extras;
    private TextView mText_title;
    private TextView mText_detail_date;
    private TextView mText_distance;
    private TextView mText_time;
    private TextView mTop_speed;
    private TextView mAvg_speed;
    LinearLayout mTrack_do;
    private SharedPreferences preferences;
    private LatLng lalng;
    private PolylineOptions rectOptions;
    private Polyline polyline;
    /**
     * Route points collected so far. drawTrack appends to it, and onMapReady and
     * onRequestPermissionsResult empty it before each redraw.
     */
    private List<LatLng> pointList;
    private String location;
    private GoogleMap mMap;
    private String topSpeed;
    private double speed;
    private GPSInfoService gpsinfoService;
    private JSONArray jsonArray;
    /**
     * Start of the ride in seconds; every formatter call multiplies it by 1000 to get
     * milliseconds.
     */
    private long timeInterval_start;
    private long timeInterval_stop;
    private String distance;
    /**
     * Ride duration from the "time" extra; it is 0 when the extra is missing.
     */
    private long time;
    private static final String TAG = "TrackHistoryActivity";
    private String unit_danwwei;
    SupportMapFragment mapFragment;
    Map<String, String> map;
    String url;
    private String avgSpeed;
    private double num = 1;
    private boolean isLogin;
    /**
     * Holds the point currently being parsed. The parsing loops set latitude and longitude, and
     * drawTrack reads them, so they must be set before each drawTrack call.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    LinearLayout ll_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_history);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run first: initEvent reads preferences and the extras fields that initView
        // fills, and preferences would still be null otherwise.
        initView();
        initEvent();

    }

    private void initEvent() {
        findViewById(R.id.activity_track_history_back).setOnClickListener(this);
        findViewById(R.id.activity_do_view).setOnClickListener(this);
        findViewById(R.id.delete_delete).setOnClickListener(this);
        findViewById(R.id.track_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_ok).setOnClickListener(this);

        // The title and detail date show the ride's start, the "timeInterval" extra in seconds.
        timeInterval_stop = System.currentTimeMillis();
        Log.d(TAG, timeInterval_stop + "----" + timeInterval_start);

        // The week-style title is built from the start time in milliseconds.
        String format = ChangeToHour.changeTimeToWeek(timeInterval_start * 1000);
        // A unit other than "Mile" or "KM" matches neither branch below, so the placeholders set
        // in initView stay on screen.
        unit_danwwei = preferences.getString("unit_state", "Mile");
        if (unit_danwwei.equals("Mile")) {
            if (distance == null) {
                mText_distance.setText("0.0 Miles");
            } else {
                // The string is shown as given; multiplying by 1.0 converts nothing.
                // Double.valueOf throws on text that is not a number. Example: "3.14159" becomes
                // "3.14 Miles" here and "3.1 km" in the KM branch. String.format uses the default
                // locale, so the decimal separator can be a comma.
                float total_distance = (float) (Double.valueOf(distance) * 1.0);
                mText_distance.setText(String.format("%.2f", total_distance) + " Miles");
            }
            if (topSpeed == null) {
                mTop_speed.setText("0.0 MPH");
            } else {
                float total_topSpeed = (float) (Double.valueOf(topSpeed) * 1.0);
                mTop_speed.setText(String.format("%.2f", total_topSpeed) + " MPH");
            }

            if (avgSpeed == null) {
                mAvg_speed.setText("0.0 MPH");
            } else {
                float total_avgSpeed = (float) (Double.valueOf(avgSpeed) * 1.0);
                mAvg_speed.setText(String.format("%.2f", total_avgSpeed) + " MPH");
            }
        } else if (unit_danwwei.equals("KM")) {
            if (distance == null) {
                mText_distance.setText("0.0 km");
            } else {
                float total_distance = (float) (Double.valueOf(distance) * 1.0);
                mText_distance.setText(String.format("%.1f", total_distance) + " km");
            }
            if (topSpeed == null) {
                mTop_speed.setText("0.0 km/h");
            } else {
                float total_topSpeed = (float) (Double.valueOf(topSpeed) * 1.0);
                mTop_speed.setText(String.format("%.1f", total_topSpeed) + " km/h");
            }
            if (avgSpeed == null) {
                mAvg_speed.setText("0.0 km/h");
            } else {
                float total_avgSpeed = (float) (Double.valueOf(avgSpeed) * 1.0);
                mAvg_speed.setText(String.format("%.1f", total_avgSpeed) + " km/h");
            }

        }

        // The duration goes to ChangeToHour.changeTomin as an int; getInt already gives an int, so
        // the cast loses nothing.
        mText_time.setText(ChangeToHour.changeTomin((int) time));
        mText_title.setText(format);
        // The device's 12/24-hour setting, as reported by ChangeToHour, decides which detail-date
        // formatter is used.
        boolean is12 = ChangeToHour.getTime_12_24(this);
        if (is12) {
            String detail_date = ChangeToHour.changeTimeToDetailDate2(timeInterval_start * 1000);
            mText_detail_date.setText(detail_date);
        } else {
            String detail_date = ChangeToHour.changeTimeToDetailDate(timeInterval_start * 1000);
            mText_detail_date.setText(detail_date);
        }
    }


    private void initView() {
        mText_title = (TextView) findViewById(R.id.track_history_date);
        mText_detail_date = (TextView) findViewById(R.id.track_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.track_history_distance);
        mText_time = (TextView) findViewById(R.id.track_history_spent_time);
        mTop_speed = (TextView) findViewById(R.id.track_top_speed);
        mAvg_speed = (TextView) findViewById(R.id.track_avg_speed);
        mTrack_do = (LinearLayout) findViewById(R.id.track_do);
        ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);

        // Uses the preferences instance held on MyApplication rather than opening a file here.
        preferences = MyApplication.preferences;
        unit_danwwei = preferences.getString("unit_state", "Mile");
        // Placeholder values so the fields are never blank before initEvent fills them.
        if (unit_danwwei.equals("Mile")) {
            mTop_speed.setText("0.0 MPH");
            mAvg_speed.setText("0.0 MPH");
            mText_distance.setText("0.0 Mile");
            num = 0.6213712;
        } else if (unit_danwwei.equals("KM")) {
            mTop_speed.setText("0.0 km/h");
            mAvg_speed.setText("0.0 km/h");
            mText_distance.setText("0.0 km");
            num = 1;
        }

        pointList = new ArrayList<LatLng>();
        Intent intent = getIntent();
        // Without an intent or extras, every ride field keeps its default: null strings, and 0 for
        // time and start. initEvent then shows zeros and formats the start as time 0.
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // A JSON array string of objects whose "latitude" and "longitude" values are
                // strings. It is parsed in onMapReady and is also the only key passed when
                // deleting.
                location = extras.getString("location");
                // getInt gives 0 for a missing key, and getString gives null; the null checks in
                // initEvent cover the string case. "timeInterval" comes as a string of seconds.
                timeInterval_start = Long.valueOf(extras.getString("timeInterval", "0"));
                time = extras.getInt("time");
                distance = extras.getString("distance");
                topSpeed = extras.getString("topSpeed");
                avgSpeed = extras.getString("avg_speed");
            }
        }
        Log.d(TAG, "location===" + location);

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Expects a SupportMapFragment with id map in the layout. getMapAsync calls onMapReady
        // later, and because this runs on every resume the route is drawn again after each return
        // to the screen.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Re-reads the unit on each resume. Values other than "Mile" and "KM" leave num unchanged.
        unit_danwwei = preferences.getString("unit_state", "Mile");
        if (unit_danwwei.equals("Mile")) {
            num = 0.6213712;
        } else if (unit_danwwei.equals("KM")) {
            num = 1;
        }
    }


    @Override
    public void onClick(View v) {
        // Two overlays drive deletion. activity_do_view shows the action panel mTrack_do.
        // delete_delete swaps it for the confirm dialog ll_dialog, and dialog_ok deletes the ride
        // and finishes.
        switch (v.getId()) {
            case R.id.dialog_cancel:
                ll_dialog.setVisibility(View.INVISIBLE);
                break;
            case R.id.dialog_ok:
                ll_dialog.setVisibility(View.INVISIBLE);
                // A new service is made for each confirmed delete. The GPSInfo carries only the
                // location string, so deletion is matched on that value alone.
                gpsinfoService = new GPSInfoService(getApplicationContext());
                GPSInfo gpsInfo = new GPSInfo();
                gpsInfo.setLocation(location);
                gpsinfoService.delete(gpsInfo);
                finish();
                break;
            case R.id.delete_delete:
                //删除该条轨迹
                mTrack_do.setVisibility(View.INVISIBLE);
                ll_dialog.setVisibility(View.VISIBLE);
                break;
            case R.id.track_cancel:
                mTrack_do.setVisibility(View.INVISIBLE);
                break;
            case R.id.activity_track_history_back:
                finish();
                break;

            case R.id.activity_do_view:
                mTrack_do.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    //截屏
    private Bitmap takeScreenShot() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        view.destroyDrawingCache();
        mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                saveBitmap(bitmap);
            }
        });
        return b1;
    }

    /**
     * Writes the bitmap to a fixed file. An existing file is deleted first; otherwise the parent
     * directories are created. Failures are only printed, so the caller gets no signal.
     */
    public void saveBitmap(Bitmap bm) {
        Log.e(TAG, "保存图片");
        File f = new File("/storage/emulated/0/ImageSelector/Pictures/",
                "hover-1_jietu.jpeg");
        if (f.exists()) {
            f.delete();
        } else {
            f.getParentFile().mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            Log.i(TAG, "已经保存");
            Log.d(TAG, "mmmmmm--------lo/storage/emulated/0/ImageSelector/Pictures/hover-1_jietu.jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission, request code 1 is asked for on API 23 and above, and the
        // my-location layer is then turned on in onRequestPermissionsResult.
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);//用于设置地图是否显示自己的位置，注意这需要你已经申请了定位权限，否则程序会崩溃
                mMap.getUiSettings().setMyLocationButtonEnabled(true);//定位按钮是否允许，可以点击其回到自己的位置
                mMap.getUiSettings().setAllGesturesEnabled(true);//所有手势都允许
            }
        }
        // The stored route and its markers need no permission. Each resume brings the map here
        // again, so the map and pointList are cleared first and the route is drawn once.
        mMap.clear();
        pointList.clear();
        try {
            jsonArray = new JSONArray(location);
            // Example with three points: i=0 gets the green start marker, i=1 gets none, and i=2
            // gets the red end marker. A single-point route gets only the green marker, because
            // the i == 0 branch is tested first.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                longitude = Double.valueOf(jsonObject.getString("longitude"));
                latitude = Double.valueOf(jsonObject.getString("latitude"));

                if (i == 0) {
                    LatLng startLat = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(startLat).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                } else if (i == jsonArray.length() - 1) {
                    LatLng endLat = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(endLat).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                }
                // Called once per point, so n points add n polylines, each set to the whole list
                // so far; the last one covers the full route.
                drawTrack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void drawTrack() {

        // Each call adds a new one-point polyline, then replaces its points with the whole
        // pointList. The line is 15 pixels wide, red and geodesic.
        lalng = new LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);
        polyline = mMap.addPolyline(rectOptions);
        polyline.setWidth(15);
        polyline.setColor(Color.RED);
        polyline.setGeodesic(true);
        pointList.add(lalng);
        polyline.setPoints(pointList);

    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Request code 1 is the one onMapReady uses when asking for fine location.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                // Only one permission is requested, so the first result is the only one checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mMap != null) {
                        checkPermission();
                        mMap.setMyLocationEnabled(true);//用于设置地图是否显示自己的位置，注意这需要你已经申请了定位权限，否则程序会崩溃
                        mMap.getUiSettings().setMyLocationButtonEnabled(true);//定位按钮是否允许，可以点击其回到自己的位置
                        mMap.getUiSettings().setAllGesturesEnabled(true);//所有手势都允许
                        try {
                            jsonArray = new JSONArray(location);
                            // Drawn again over onMapReady's route, so pointList starts empty.
                            pointList.clear();
                            // The map is not cleared and no markers are added here, so the
                            // polylines from onMapReady stay under the new ones.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                longitude = Double.valueOf(jsonObject.getString("longitude"));
                                latitude = Double.valueOf(jsonObject.getString("latitude"));
                                drawTrack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
