package com.lantador.airride;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.lantador.airride.utils.MyPrefence;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the app's preferences for every screen, and the activities that are open.
 */
public class MyApplication extends Application {

    public static SharedPreferences preferences;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = MyPrefence.getMyPref(this);
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }
}
