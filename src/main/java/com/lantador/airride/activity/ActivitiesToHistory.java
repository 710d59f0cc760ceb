/*
 * Shows one recorded ride: the figures and time passed in the launching intent's extras fill text
 * views, and the track, given as a JSON array of latitude/longitude points, is drawn on a Google
 * map with a green start marker and a red end marker. onCreate runs initView, which reads the
 * extras, before initEvent formats them, so that order must hold. Each onResume asks the map
 * fragment for its map; onMapReady then clears it and redraws through drawTrack, which reads the
 * shared latitude, longitude and pointList fields. Confirming delete removes the stored record
 * matching the ride time and starts ActivitiesAcvitity.
 */
package com.lantador.airride.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesToHistory extends AppCompatActivity implements View.OnClickListener,OnMapReadyCallback {
	//上一个Activity传递过来的值
	private String	myTimeInter;
	/**
	 * Track as JSON array text; each element must carry "latitude" and "longitude" values that
	 * parse as numbers.
	 */
	private String	myLocation;
	private String myDistance;
	private String myTopSpeed;
	private String myAvgSpeed;
	private String myTime;
	private ImageView mButton_activities;
	private TextView  mButton_delete;
	private ImageView activities_do_view;
	private LinearLayout activity_history_do;
	private LinearLayout ll_dialog;
	private TextView mText_title;
	private TextView mText_detail_date;
	private TextView mText_time;
	private TextView	mTop_Speed;
	private TextView	mAvg_Speed;
	private TextView	mDistance;
	private SharedPreferences preferences;
	/**
	 * Unit setting read in initEvent from the "unit_state" preference; "Mile" when nothing is
	 * stored.
	 */
	private String unit_danwwei;
	private final static String TAG = "ActivitiesToHistory";
	SupportMapFragment mapFragment;
	private GoogleMap mMap;
	private JSONArray jsonArray;
	/**
	 * latitude and longitude hold the point being drawn; the parse loops set them immediately
	 * before each drawTrack call, which reads these fields rather than taking parameters.
	 */
	private Double latitude = 0.0;//纬度
	private Double longitude = 0.0;//经度
	/**
	 * Points drawn so far in the current pass; cleared before each pass so a redraw does not
	 * append to the previous track.
	 */
	private List<LatLng> pointList;
	private LatLng lalng;
	private PolylineOptions rectOptions;
	private Polyline polyline;
	private GPSInfoService gpsinfoService;
	Intent intent;
	private String share_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_to_history);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		preferences = MyApplication.preferences;

		// initView must run first: it finds the views and fills the extras fields that initEvent
		// formats.
		initView();
		//按钮的点击事件
		initEvent();
	}

	private void initEvent() {
		mButton_delete.setOnClickListener(this);
		mButton_activities.setOnClickListener(this);
		findViewById(R.id.activities_do_view).setOnClickListener(this);
		findViewById(R.id.activities_to_history_cancel).setOnClickListener(this);
		findViewById(R.id.activities_to_history_delete).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
		// The interval is parsed as seconds and multiplied by 1000 before it goes to ChangeToHour,
		// so "60" becomes 60000; zero or below leaves the title and date with their layout text.
		// The extra must be present and numeric, as Long.valueOf throws otherwise.
		if (Long.valueOf(myTimeInter) > 0) {
			mText_title.setText(ChangeToHour.changeTimeToWeek(Long.valueOf(myTimeInter)*1000));
			// Chooses between the two ChangeToHour date formats by the 12/24-hour result of
			// getTime_12_24.
			boolean is12 = ChangeToHour.getTime_12_24(this);
			if (is12) {
				mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate2(Long.valueOf(myTimeInter)*1000));
			}else {
				mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate(Long.valueOf(myTimeInter)*1000));
			}
		}
		// Values are shown as passed, with no unit conversion; only the decimals and label follow
		// the setting. Mile shows two decimals, so "3.456" gives "3.46 Miles"; KM shows one,
		// giving "3.5 km". A stored value other than "Mile" or "KM" leaves the three views with
		// their layout text.
		unit_danwwei = preferences.getString("unit_state","Mile");
		if (unit_danwwei.equals("Mile")) {
			if (myDistance != null) {
				float total_distance = (float) (Double.valueOf(myDistance) * 1);
				mDistance.setText(String.format("%.2f",total_distance) + " Miles");
			}else {
				mDistance.setText("0.0 Miles");
			}
			if (myTopSpeed != null) {
				float total_topSpeed =(float)(Double.valueOf(myTopSpeed)*1);
				mTop_Speed.setText(String.format("%.2f",total_topSpeed) + " MPH");
			}else {
				mTop_Speed.setText("0.0 MPH");
			}
			if (myAvgSpeed != null) {
				float total_avgSpeed =(float)(Double.valueOf(myAvgSpeed)*1);
				mAvg_Speed.setText(String.format("%.2f",total_avgSpeed) + " MPH");
			}else {
				mAvg_Speed.setText("0.0 MPH");
			}
		}else if (unit_danwwei.equals("KM")){
			if (myDistance != null) {
				float total_distance = (float) (Double.valueOf(myDistance) * 1.0);
				mDistance.setText(String.format("%.1f",total_distance) + " km");
			}else {
				mDistance.setText("0.0 km");
			}
			if (myTopSpeed != null) {
				float total_topSpeed =(float)(Double.valueOf(myTopSpeed)*1.0);
				mTop_Speed.setText(String.format("%.1f",total_topSpeed) + " km/h");
			}else {
				mTop_Speed.setText("0.0 km/h");
			}
			if (myAvgSpeed != null) {
				float total_avgSpeed =(float)(Double.valueOf(myAvgSpeed)*1.0);
				mAvg_Speed.setText(String.format("%.1f",total_avgSpeed) + " km/h");
			}else {
				mAvg_Speed.setText("0.0 km/h");
			}
		}
		// myTime is parsed as a whole number, so it must be integer text; the same value is the
		// key used to delete the record in onClick.
		mText_time.setText(ChangeToHour.changeTomin(Integer.valueOf(myTime)));
	}

	private void initView() {
		mButton_activities = (ImageView) findViewById(R.id.activities_to_history_back);
		mButton_delete = (TextView) findViewById(R.id.activities_to_history_delete);
		mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
		mText_time = (TextView) findViewById(R.id.activities_to_history_time);
		mText_title = (TextView) findViewById(R.id.activities_to_history_date);
		mTop_Speed = (TextView) findViewById(R.id.activity_top_speed);
		mAvg_Speed = (TextView) findViewById(R.id.activity_avg_speed);
		mDistance = (TextView) findViewById(R.id.activities_distance);
		activity_history_do = (LinearLayout) findViewById(R.id.activity_history_do);
		ll_dialog = (LinearLayout) findViewById(R.id.ll_dialog);
		//轨迹点集合
		pointList = new ArrayList<LatLng>();
		//获取上一个Activity传递过来的值并打印
		Intent intent =getIntent();
		// Each value arrives as a String under these keys; an absent key or missing bundle leaves
		// the field null.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				myTimeInter = bundle.getString("timeInterval");
				myDistance = bundle.getString("distance");
				myTopSpeed = bundle.getString("topSpeed");
				myAvgSpeed = bundle.getString("avg_speed");
				myTime = bundle.getString("time");
				myLocation = bundle.getString("JsonArray");
				Log.d(TAG, "myTimeInter==" +myTimeInter);
				Log.d(TAG, "myTime==" +myTime);
				Log.d(TAG, "myAvgSpeed==" +myAvgSpeed);
				Log.d(TAG, "myLocation==" +myLocation);
				Log.d(TAG, myTimeInter + "--" + myDistance + "--" + myTime + "--" + myLocation);
			}
		}
	}




	@Override
	public void onClick(View v) {
		intent = new Intent();
		switch (v.getId()) {
			case R.id.activities_to_history_back:
				finish();
				break;
			// These cases form a two-step delete: the action icon shows the panel, delete swaps
			// the panel for the confirm dialog, and each cancel hides only its own layer.
			case R.id.activities_do_view:
				activity_history_do.setVisibility(View.VISIBLE);
				break;
			case R.id.activities_to_history_delete:
				activity_history_do.setVisibility(View.INVISIBLE);
				ll_dialog.setVisibility(View.VISIBLE);
				break;

			case R.id.activities_to_history_cancel:
				activity_history_do.setVisibility(View.INVISIBLE);
				break;
			case R.id.dialog_cancel:
				ll_dialog.setVisibility(View.INVISIBLE);
				break;
			case R.id.dialog_ok:
				ll_dialog.setVisibility(View.INVISIBLE);
				gpsinfoService = new GPSInfoService(getApplicationContext());
				GPSInfo gpsInfo = new GPSInfo();
				gpsInfo.setTime(myTime);
				// The record passed to deleteByTime carries only myTime.
				gpsinfoService.deleteByTime(gpsInfo);
				// With FLAG_ACTIVITY_CLEAR_TOP, if ActivitiesAcvitity is already in the task, the
				// activities above it, this one included, are finished, so the deleted ride's
				// screen does not stay on the back stack.
				Intent it = new Intent(this, ActivitiesAcvitity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);

				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		//动态获取地图资源
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The fragment is looked up and asked again on every resume, so onMapReady runs each time
		// and redraws from scratch.
		mapFragment.getMapAsync(this);

		}

		@Override
		public void onMapReady(GoogleMap googleMap) {
			//这个方法在地图加载完成时调用

			mMap = googleMap;
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			int hasFineLocationPermission = ContextCompat.checkSelfPermission(ActivitiesToHistory.this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			//若为未获得定位权限---申请权限
			if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Request code 1 ties this request to the check in onRequestPermissionsResult;
					// the track below is drawn whether or not the permission is held.
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							1);
				}
				Log.d(TAG, "申请权限！--onClick");


			}else {

				// setMyLocationEnabled needs the location permission, so the my-location layer and
				// its button are turned on only in this granted branch.
				if (mMap != null) {
					Log.d(TAG, "有权限--onClick");
					// 判断权限
					checkPermission();
					// 打开地图的定位功能
					mMap.setMyLocationEnabled(true);

					// 设置定位按钮是否显示
					mMap.getUiSettings().setMyLocationButtonEnabled(true);

					// 地图是否响应手势
					mMap.getUiSettings().setAllGesturesEnabled(true);
				}
			}
			// The stored track and its markers need no permission. Each resume brings the map here
			// again, so the map and pointList are cleared first and the track is drawn once.
			mMap.clear();
			pointList.clear();
			// Each element's values are read as strings and parsed with Double.valueOf; a
			// JSONException stops the loop and keeps what was drawn so far, while a non-numeric
			// value throws NumberFormatException, which this catch does not take.
			try {
				jsonArray = new JSONArray(myLocation);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jb = jsonArray.getJSONObject(i);
					longitude = Double.valueOf(jb.getString("longitude"));
					latitude = Double.valueOf(jb.getString("latitude"));
					// Index 0 gets the green marker and the last index the red one; a one-point
					// track gets only the green marker, as the first test wins. With three points:
					// green at 0, red at 2, and drawTrack runs three times.
					if (i == 0) {
						final LatLng start_lat = new LatLng(latitude, longitude);
						mMap.addMarker(new MarkerOptions()
								.position(start_lat).icon(BitmapDescriptorFactory
										.fromResource(R.mipmap.location_green)));
					}else  if(i == jsonArray.length()-1){
						final LatLng end_lat = new LatLng(latitude, longitude);
						mMap.addMarker(new MarkerOptions()
								.position(end_lat).icon(BitmapDescriptorFactory
										.fromResource(R.mipmap.location_red)));
					}
					drawTrack();

				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		/**
		 * Each call appends the current point to pointList and adds a new red, 15-wide geodesic
		 * polyline whose points are then replaced by the whole list, so after n calls there are n
		 * polylines, the last covering every point.
		 */
		private void drawTrack() {
			// 画轨迹
			lalng = new LatLng(latitude, longitude);
			rectOptions = new PolylineOptions();
			rectOptions.add(lalng);
			// 画轨迹
			polyline = mMap.addPolyline(rectOptions);
			// 设置折线的宽度
			polyline.setWidth(15);
			// 设置折线的颜色
			polyline.setColor(Color.RED);
			// 设置折线是否为测地线
			polyline.setGeodesic(true);
			pointList.add(lalng);
			// 重新设置折线集合
			polyline.setPoints(pointList);
		}
		public void checkPermission() {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {

			}

		}

		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			Log.d(TAG, "requestCode=" + requestCode);
			// Only code 1, the one onMapReady uses, is handled; an empty grantResults array does
			// nothing.
			if (requestCode == 1) {
				if (grantResults.length > 0) {
					if (grantResults[0] == (PackageManager.PERMISSION_GRANTED)) {
						// Permission Granted

						if (mMap != null) {
							// 判断权限
							checkPermission();
							// 打开地图的定位功能
							mMap.setMyLocationEnabled(true);

							// 设置定位按钮是否显示
							mMap.getUiSettings().setMyLocationButtonEnabled(true);

							// 地图是否响应手势
							mMap.getUiSettings().setAllGesturesEnabled(true);
							try {
								jsonArray = new JSONArray(myLocation);
								// This path draws the track again, over the one onMapReady drew,
								// without the start and end markers; pointList starts empty.
								pointList.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jb = jsonArray.getJSONObject(i);
									longitude = Double.valueOf(jb.getString("longitude"));
									latitude = Double.valueOf(jb.getString("latitude"));
									drawTrack();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
						// Permission Denied


					}
				}
			}
		}



}
