/*
 * Stand-in for the Cocos2d-x engine's JS bridge: no script engine runs here, so each script that
 * it is given is written to the Android log, to show what the script side would hear.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
