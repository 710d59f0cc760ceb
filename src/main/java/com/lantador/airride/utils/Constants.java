/*
 * Holds the string names used with the app's SharedPreferences: the preferences file name, the
 * keys that entries are stored under, and fixed values such as unit, mode and yes/no strings.
 */
package com.lantador.airride.utils;

public class Constants {
	public static String APP_IDENTIFIER = "AIR RIDE";
	/**
	 * Unlike the final fields, this one can be reassigned at runtime, and doing so makes
	 * MyPrefence.getMyPref open a different preferences file from then on.
	 */
	public static String PREFERENCES_PREFENCE_NAME = "AIR RIDE";
	public static String PREFERENCES_ISLOGIN = "is_login";
	public static String PREFERENCES_FIRST_LAUNCHING = "first_launcher";
	public static String PREFERENCES_FIRST_CONNECT = "first_connect";
	/**
	 * Key strings must stay unchanged once data has been saved, because entries stored under an
	 * old key are not found under a new one.
	 */
	public static final String PREFERENCES_NAME = "name";
	public static final String PREFERENCES_PASSWORD = "password";
	public static final String PREFERENCES_OLD_PASSWORD = "oldPassword";
	public static final String PREFERENCES_FIRST_NAME = "firstName";
	public static final String PREFERENCES_LAST_NAME = "lastName";
	public static final String PREFERENCES_FACEBOOK = "facebook";
	public static final String PREFERENCES_TIMEINTERVAL = "timeInterval";
	public static final String PREFERENCES_DISTANCE = "distance";
	public static final String PREFERENCES_AVG_SPEED = "avg_speed";
	public static final String PREFERENCES_TOP_SPEED = "topSpeed";
	public static final String PREFERENCES_TIME = "time";
	public static final String PREFERENCES_FACEBOOK_YES = "yes";
	public static final String PREFERENCES_FACEBOOK_NO = "no";
	public static final String PREFENCES_PICTURE_PATH = "picture path";
	/**
	 * "first name" and PREFERENCES_FIRST_NAME's "firstName" are different strings, so they name
	 * separate entries, and a value written under one is not read back under the other.
	 */
	public static final String PREFERENCES_GET_FIRST_NAME = "first name";
	public static final String PREFERENCES_GET_LAST_NAME = "last name";
	public static final String PREFERENCES_UNIT_STATE = "unit_state";
	public static final String PREFERENCES_UNIT_STATE_MILE = "Mile";
	public static final String PREFERENCES_UNIT_STATE_KM = "KM";
	public static String PREFERENCE_MODE_SELECT = "mode_select";
	public static String PREFERENCE_MODE_BEGINNER = "beginner";
	public static String PREFERENCE_MODE_INTERMEDIATE = "intermediate";
	public static String PREFERENCE_MODE_ADVANCED = "advanced";
	public static final String PREFENCES_LIGHT_TEXT_MODE = "light_text_mode";
	public static final String PREFENCES_PERSONAL_MODE = "personal_mode";
	public static final String PREFERENCES_DEVICE = "device_saved";
	public static final String PREFERENCES_JSON_ARRAY = "JsonArray";
	public static final String PREFERENCES_COLOR_RGB = "color_rgb";
	public static final String PREFERENCES_COLOR_LIANGDU = "color_liangdu";
	public static final String PREFERENCES_COLOR_JIAODU = "color_jiaodu";
	public static final String PREFERENCES_COLOR_DATA = "color_data";
}
