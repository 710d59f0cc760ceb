/*
 * Holds one Volley RequestQueue for the whole process, created on the first call.
 * getVolleySingleton is synchronized, so concurrent first calls build only one queue. Later calls
 * ignore their context argument.
 */
package com.lantador.airride.bean;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made on first use from the application context.
 */
public class VolleySingleton {
    private static VolleySingleton volleySingleton;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // Takes the application context, so the long-lived queue does not hold on to the activity
        // that first asked for it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (volleySingleton == null) {
            volleySingleton = new VolleySingleton(context);
        }
        return volleySingleton;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
