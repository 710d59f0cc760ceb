// Stand-in for the Facebook SDK's AppEventsLogger: logs nothing, as no Facebook service is reached.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }
}
