/*
 * Lists the saved rides. On every resume it reads all GPSInfo rows through GPSInfoService and
 * turns each into an ActivitiesBean with toBean. It then hands the list to a
 * StickyListHeadersListView through MyListViewAdapters, or shows the empty text when there are no
 * rides. The service and the view references are made once in onCreate and reused on each resume.
 */
package com.lantador.airride.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.bean.ActivitiesInfo;
import com.lantador.airride.bean.MyListViewAdapters;
import com.lantador.airride.bean.StickyListHeadersListView;
import com.lantador.airride.database.GPSInfo;
import com.lantador.airride.database.GPSInfoService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of saved rides, newest first, under one header per day. Listed again whenever the
 * screen is shown, so a ride deleted in ActivitiesToHistory is gone on return.
 */
public class ActivitiesAcvitity extends AppCompatActivity implements View.OnClickListener {

    private StickyListHeadersListView mListView;
    private TextView mText_empty;
    private GPSInfoService gpsinfoService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);
        MyApplication.addActivity(this);
        findViewById(R.id.white_top_bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.white_top_bar_title)).setText(R.string.activities_title);
        mListView = (StickyListHeadersListView) findViewById(R.id.activities_list);
        mText_empty = (TextView) findViewById(R.id.activities_empty);
        gpsinfoService = new GPSInfoService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh list is built on each resume rather than kept in a field, so the screen always
        // reflects the current database rows.
        List<ActivitiesInfo.ActivitiesBean> list = new ArrayList<>();
        for (GPSInfo gpsInfo : gpsinfoService.findAll()) {
            list.add(toBean(gpsInfo));
        }
        // MyListViewAdapters reads item 0, so it only gets a list with rides in it.
        if (list.isEmpty()) {
            // A null adapter makes StickyListHeadersListView drop its row adapter and hide its
            // pinned header, so no stale header is left over when the list is hidden.
            mListView.setAdapter(null);
            mListView.setVisibility(View.GONE);
            mText_empty.setVisibility(View.VISIBLE);
        } else {
            mListView.setAdapter(new MyListViewAdapters(this, list));
            mListView.setVisibility(View.VISIBLE);
            mText_empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's back arrow is wired to this listener, and it closes the screen.
        if (v.getId() == R.id.white_top_bar_back) {
            finish();
        }
    }

    /**
     * Copies the five ride figures as they are and parses the stored location text as a JSON array
     * of objects, each holding altitude, longitude and latitude. For example, one object
     * {"altitude":"12","longitude":"3.4","latitude":"5.6"} yields a single LocationBean. The bean
     * always gets a list, which may be empty.
     */
    private static ActivitiesInfo.ActivitiesBean toBean(GPSInfo gpsInfo) {
        ActivitiesInfo.ActivitiesBean bean = new ActivitiesInfo.ActivitiesBean();
        bean.setTimeInterval(gpsInfo.getTimeInterval());
        bean.setDistance(gpsInfo.getDistance());
        bean.setTime(gpsInfo.getTime());
        bean.setTopSpeed(gpsInfo.getTopSpeed());
        bean.setAvgSpeed(gpsInfo.getAvgSpeed());
        List<ActivitiesInfo.ActivitiesBean.LocationBean> points = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(gpsInfo.getLocation());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ActivitiesInfo.ActivitiesBean.LocationBean point = new ActivitiesInfo.ActivitiesBean.LocationBean();
                point.setAltitude(object.getString("altitude"));
                point.setLongitude(object.getString("longitude"));
                point.setLatitude(object.getString("latitude"));
                points.add(point);
            }
        } catch (JSONException e) {
            // A malformed array or a missing key ends the loop here. Points parsed before the
            // failure are kept and the rest are skipped, so a damaged track shows shortened
            // instead of failing the screen.
            e.printStackTrace();
        }
        bean.setLocation(points);
        return bean;
    }
}
