/*
 * Feeds a sticky-header list of activity records, one row per activity, grouped under one header
 * per calendar day. At construction and in restore it scans the list once to find where each day
 * begins, and the SectionIndexer methods answer from those start indices. getView shows distance,
 * top speed and duration in km or miles, following the stored unit preference. A row click packs
 * the item's values and its track points, serialized as JSON text, into a Bundle that opens
 * ActivitiesToHistory. Header ids and header views use the same date text derived from each item's
 * timestamp in seconds.
 */
package com.lantador.airride.bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lantador.airride.MyApplication;
import com.lantador.airride.R;
import com.lantador.airride.activity.ActivitiesToHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListViewAdapters extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer {
    private final Context mContext;
    private List<ActivitiesInfo.ActivitiesBean> mList;
    private LayoutInflater mInflater;
    /**
     * Index in mList where each day section starts, ascending with 0 first; the constructor and
     * restore rebuild it, and clear empties it.
     */
    private int[] mDate_location;
    /**
     * Raw timeInterval of each section's first item, parallel to mDate_location and returned by
     * getSections.
     */
    private String[] mDate_list;
    /**
     * Unit factor, overwritten on each bind: 1.0 for km and 0.6213712 for miles.
     */
    private double num=1.0;
    /**
     * Track points of the last clicked row, replaced on every click.
     */
    private JSONArray mLocationArray;
    private JSONObject jsonObject;
    private SharedPreferences preferences;
    /**
     * Unit read from the "unit_state" preference on every bind.
     */
    private String unit_danwwei;

    public MyListViewAdapters(Context context, List<ActivitiesInfo.ActivitiesBean> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        // Section starts must be computed first, because getDate sizes and fills its array from
        // them.
        mDate_location = getLocationDate();
        mDate_list = getDate();

        mLocationArray=new JSONArray();
        preferences = MyApplication.preferences;

    }

    //获取每个分组首条数据的时间间隔value
    private String[] getDate() {
        // Stores the unformatted timestamp strings, not dates, one per section.
        String[] dateList =new String[mDate_location.length];
        for (int i = 0; i < mDate_location.length; i++) {
            //循环结果是与locationDate里面的结果一一对应的；
            dateList[i] = mList.get(mDate_location[i]).getTimeInterval();
        }
        return dateList;
    }

    //用来对时间位置进行比较。如果当前数据的日期与前一个分组的日期不同，则记录当前的i值；
    private int[] getLocationDate() {
        // Timestamps are in seconds, hence the factor 1000. Two rows fall on the same day when
        // their "MMM d yyyy" text in local time matches. Only neighbours are compared, so the list
        // must already be ordered by day: days A, A, B, B, A give sections [0, 2, 4], with A
        // opening two sections.
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        String date_string=ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(0).getTimeInterval())*1000);
        // The first row always opens the first section.
        sectionIndices.add(0);
        for (int i = 1 ; i < mList.size(); i++) {
            //判断当前的data_String与后面的data_String比较，如果不同，则重新赋值，并记录当前i的值；
            String data_string_another=ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval())*1000);
            if (!data_string_another.equals(date_string)) {
                date_string = ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval())*1000);
                sectionIndices.add(i);
            }
        }
        // Unboxes the indices into the int array that the indexer methods read.
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        Log.d("listadapter",i+"");
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Inflates the row and caches its child views only for a new row; a recycled row reuses
        // the holder stored in its tag.
        if (view==null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.activities_listview_item, viewGroup, false);
            holder.tv_speed = (TextView) view.findViewById(R.id.listview_item_speed);
            holder.tv_distance = (TextView) view.findViewById(R.id.listview_item_distance);
            holder.tv_time = (TextView) view.findViewById(R.id.listview_item_time);
            holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        //i>=0,要考虑在加载不出来的时候不能执行代码
        if (i>=0) {
            ActivitiesInfo.ActivitiesBean activitiesBean = mList.get(i);
            String distance_result = activitiesBean.getDistance();
            Log.d("MyListViewAdapters","distance_result=="+distance_result);

            // Read on every bind, so a unit change shows as soon as the rows are redrawn; the
            // default is miles.
            unit_danwwei = preferences.getString("unit_state", "Mile");

            if(unit_danwwei.equals("KM")){
                num = 1.0;
                //这里的distance单位是 km
                if (!distance_result.equals("null")){
                    // Distance is stored in km, so km needs no scaling.
                    float distance = (float) (Double.valueOf(distance_result) * num *1.0);

                    int count = 1;//保留的小数位数，在此可根据需求变更小数位
                    String format = "%." + count + "f";
                    // Rounds to one decimal using the default locale, so the separator can be a
                    // comma.
                    String count_text = String.format(format, distance);
                    String value = count_text+" km";
                    holder.tv_distance.setText(value);
                }else {
                    // The literal string "null" marks a missing distance.
                    holder.tv_distance.setText("0.0 km");
                }

                //这里的speed单位是 m/s
                String speed_result = activitiesBean.getTopSpeed();
                // Top speed is in m/s, and times 3.6 gives km/h: 10 m/s shows 36.0 km/h.
                float speed = (float) (Double.valueOf(speed_result) * num *3.6);

                int count = 1;//保留的小数位数，在此可根据需求变更小数位
                String format = "%." + count + "f";
                String count_text = String.format(format, speed);
                String value = count_text+" km/h (top speed)";
                holder.tv_speed.setText(value);
            }else if (unit_danwwei.equals("Mile")){
                // Factor from km to miles.
                num=0.6213712;
                //这里的distance单位是 km
                if (!distance_result.equals("null")){
                    // For example, 10 km shows 6.21 Miles.
                    float distance = (float) (Double.valueOf(distance_result) * num *1.0);

                    int count = 2;//保留的小数位数，在此可根据需求变更小数位
                    String format = "%." + count + "f";
                    String count_text = String.format(format, distance);
                    String value = count_text+" Miles";
                    holder.tv_distance.setText(value);
                }else {
                    holder.tv_distance.setText("0.0 Miles");
                }

                //这里的speed单位是 m/s
                String speed_result = activitiesBean.getTopSpeed();
                // Converts m/s to km/h, then to mph: 10 m/s gives 36 × 0.6213712 = 22.37 MPH,
                // shown with two decimals.
                float speed = (float) (Double.valueOf(speed_result) * num *3.6);

                int count = 2;//保留的小数位数，在此可根据需求变更小数位
                String format = "%." + count + "f";
                String count_text = String.format(format, speed);
                String value = count_text+" MPH (top speed)";
                holder.tv_speed.setText(value);
            }

            //秒数格式转换为——x h x m x s
            String time_string = activitiesBean.getTime();
            // The time string holds whole seconds: 725 shows 0 h 12 m 5 s.
            String time_result= ChangeToHour.change(Integer.valueOf(time_string));
            holder.tv_time.setText(time_result);

            // A new listener is set on every bind and captures this position, so a recycled row
            // opens the item it currently shows.
            holder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("aaa","1111111111111111"+i);
                    switch (view.getId()){
                        case R.id.rl_item:
                            final ActivitiesInfo.ActivitiesBean activitiesBean = mList.get(i);

                            final Intent activityIntent= new Intent();
                            activityIntent.setClass(mContext, ActivitiesToHistory.class);
                            //如果栈中已有该Activity实例，则清除其上方的所有Activity
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            Bundle bundle=new Bundle();
                            //distance ave speed top speed records time
                            bundle.putString("distance",activitiesBean.getDistance());
                            bundle.putString("topSpeed",activitiesBean.getTopSpeed());
                            bundle.putString("avg_speed",activitiesBean.getAvgSpeed());
                            bundle.putString("time",activitiesBean.getTime());
                            bundle.putString("timeInterval",activitiesBean.getTimeInterval());

                            // The activity starts only when the item has a location list.
                            List<ActivitiesInfo.ActivitiesBean.LocationBean> location=activitiesBean.getLocation();
                            Log.d("MyListViewAdapters","location=="+location);
                            if (location!=null){
                                //每次点击只携带当前条目的轨迹点
                                mLocationArray=new JSONArray();
                                for (int a=0;a<location.size();a++){
                                    ActivitiesInfo.ActivitiesBean.LocationBean locationBean= location.get(a);
                                    // Coordinates arrive as strings and are parsed to doubles
                                    // before they go into JSON.
                                    double altitude=Double.valueOf(locationBean.getAltitude());
                                    double longitude=Double.valueOf(locationBean.getLongitude());
                                    double latitude=Double.valueOf(locationBean.getLatitude());
                                    jsonObject = changeDataToJson(altitude, longitude, latitude);
                                    mLocationArray.put(jsonObject);
                                }
                                // The points travel as a single JSON text string under the key
                                // "JsonArray".
                                String jsonArrayData=changeJsonToData(mLocationArray);
                                bundle.putString("JsonArray",jsonArrayData);

                                activityIntent.putExtras(bundle);
                                mContext.startActivity(activityIntent);
                            }
                            break;
                    }
                }
            });
        }
        return view;
    }

    //将json数据转化为自己的数据；！！！---要用到----！！！
    public String changeJsonToData(JSONArray jsonArray) {
        // Builds the JSON text by hand. Each point becomes
        // {"altitude":..,"longitude":..,"latitude":..} with unquoted numbers, and points are
        // separated by commas. The closing bracket is written only with the last element, so an
        // empty array gives just "[".
        StringBuilder stringBuilder=new StringBuilder();
        String altitude;
        String longitude;
        String latitude;
        stringBuilder.append("[");
        for (int i=0;i<jsonArray.length();i++){
            try {
                // A point that fails to read is logged and skipped.
                JSONObject object = (JSONObject) jsonArray.get(i);
                altitude = object.getString("altitude");
                longitude = object.getString("longitude");
                latitude = object.getString("latitude");
                if (i==jsonArray.length()-1){
                    stringBuilder.append("{\"altitude\":"+altitude+",\"longitude\":"+longitude+",\"latitude\":"+latitude+"}]");
                }else {
                    stringBuilder.append("{\"altitude\":"+altitude+",\"longitude\":"+longitude+",\"latitude\":"+latitude+"},");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    //将相应属性放进json对象中进行保存；
    public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
        // The values become JSON numbers. org.json rejects NaN or infinite values with a
        // JSONException, which is printed, and the object is returned without the remaining keys.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("altitude",altitude);
            jsonObject.put("longitude",longitude);
            jsonObject.put("latitude",latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Caches a row's child views on its tag, so findViewById runs once per inflated row.
     */
    class ViewHolder {
        public TextView tv_speed;
        public TextView tv_distance;
        public TextView tv_time;
        public RelativeLayout rl_item;
    }

    @Override
    public int getPositionForSection(int section) {
        // With no sections yet, this points at the top.
        if (mDate_location.length == 0) {
            return 0;
        }
        // Out-of-range sections are clamped: with starts [0, 2, 4], section 7 maps to position 4
        // and section -1 maps to 0.
        if (section >= mDate_location.length) {
            section = mDate_location.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mDate_location[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section before the first start that lies past the position: with [0, 2, 4],
        // position 3 gives 1, and position 5 falls through to 2.
        for (int i = 0; i < mDate_location.length; i++) {
            if (position < mDate_location[i]) {
                return i - 1;
            }
        }
        return mDate_location.length - 1;
    }

    @Override
    public Object[] getSections() {
        // These are raw timestamp strings, not formatted labels.
        return mDate_list;
    }

    public void clear() {
        // Replaces the list reference instead of emptying it, so the list passed to the
        // constructor is not modified.
        mList = new ArrayList<>();
        mDate_location = new int[0];
        mDate_list = new String[0];
        notifyDataSetChanged();
    }

    public void restore() {
        // Rebuilds the sections from whatever list mList holds now.
        mDate_location = getLocationDate();
        mDate_list = getDate();
        notifyDataSetChanged();
    }

    //粘性头部的操作---------------------
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.activities_listview_head, parent, false);
            holder.tv_week = (TextView) convertView.findViewById(R.id.listview_item_week);
            holder.tv_date = (TextView) convertView.findViewById(R.id.listview_item_date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Every row in a group has the same date text, so any position in the group yields the
        // same header.
        ActivitiesInfo.ActivitiesBean activitiesBean = mList.get(position);//这里获取到了该位置的数据
        String timeInterval=activitiesBean.getTimeInterval();
        String date_result= ChangeToHour.changeTimeToDate(Long.valueOf(timeInterval)*1000);
        String week_result=ChangeToHour.changeTimeToWeek(Long.valueOf(timeInterval)*1000);
        holder.tv_week.setText(week_result);
        holder.tv_date.setText(date_result);
        return convertView;
    }

    @Override
    public String getHeaderId(int position) {
        //以日期作为头部id，日期相同的条目共用一个头部，日期不同则添加一个新的头部
        String timeInterval=mList.get(position).getTimeInterval();
        // Uses the same "MMM d yyyy" text as the section split, so headers and indexer sections
        // follow the same day boundaries.
        String time=ChangeToHour.changeTimeToDate(Long.valueOf(timeInterval)*1000);
        return time;
    }

    /**
     * Caches the header's weekday and date views.
     */
    class HeaderViewHolder {
        public TextView tv_week;
        public TextView tv_date;
    }


}
