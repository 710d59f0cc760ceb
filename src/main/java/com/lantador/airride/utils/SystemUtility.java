package com.lantador.airride.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Facts about the system the app runs on.
 */
public class SystemUtility {

    /**
     * The language code of the context's current locale, e.g. "en".
     */
    public static String getLocaleLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }
}
