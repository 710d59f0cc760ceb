/*
 * Stores rides in one SQLite table through the private open helper. Every ride field is kept as
 * TEXT, exactly as GPSInfo holds it. Each public method opens the database, does one statement and
 * closes it again, so no connection stays open between calls.
 */
package com.lantador.airride.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local ride database: one table of rides, saved by the Sport tab, listed by the ride list,
 * deleted from a ride's summary.
 */
public class GPSInfoService {

    private static final String DB_NAME = "gpsinfo.db";
    private static final String TABLE = "gpsinfo";

    private final DBOpenHelper dbOpenHelper;

    public GPSInfoService(Context context) {
        // The application context is kept, so the helper holds no reference to the calling
        // activity.
        dbOpenHelper = new DBOpenHelper(context.getApplicationContext());
    }

    public void insert(GPSInfo gpsInfo) {
        ContentValues values = new ContentValues();
        // Each column takes the getter of the same name, and _id is filled in by AUTOINCREMENT.
        values.put("location", gpsInfo.getLocation());
        values.put("timeInterval", gpsInfo.getTimeInterval());
        values.put("distance", gpsInfo.getDistance());
        values.put("time", gpsInfo.getTime());
        values.put("topSpeed", gpsInfo.getTopSpeed());
        values.put("avgSpeed", gpsInfo.getAvgSpeed());
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    // Removes the ride with this track (location string).
    public void delete(GPSInfo gpsInfo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Every row whose location string is equal is deleted, not just one.
        db.delete(TABLE, "location = ?", new String[]{gpsInfo.getLocation()});
        db.close();
    }

    // Removes the ride with this riding time.
    public void deleteByTime(GPSInfo gpsInfo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Every row with an equal riding-time string is deleted, so two rides with the same time
        // both go.
        db.delete(TABLE, "time = ?", new String[]{gpsInfo.getTime()});
        db.close();
    }

    /**
     * Every saved ride, newest start first.
     */
    public List<GPSInfo> findAll() {
        List<GPSInfo> list = new ArrayList<>();
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"location", "timeInterval", "distance", "time", "topSpeed", "avgSpeed"},
                null, null, null, null, "CAST(timeInterval AS INTEGER) DESC, _id DESC");
        while (cursor.moveToNext()) {
            // The indexes 0 to 5 follow the order of the projection array above.
            list.add(new GPSInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        db.close();
        return list;
    }

    private static class DBOpenHelper extends SQLiteOpenHelper {

        DBOpenHelper(Context context) {
            // The version is 1. If it is raised, onUpgrade runs and, being empty, leaves the
            // existing table as it was.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT, "
                    + "timeInterval TEXT, distance TEXT, time TEXT, topSpeed TEXT, avgSpeed TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
