// Stand-in for Facebook's app events (an ad service): it logs each call and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activateApp " + applicationId);
    }

    public static void onContextStop() {
        Log.i(TAG, "onContextStop");
    }
}
