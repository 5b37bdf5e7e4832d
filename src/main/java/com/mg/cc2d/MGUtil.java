package com.mg.cc2d;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Helpers shared by the script bridges.
 */
public class MGUtil {
    private MGUtil() {

    }

    /**
     * Hands the event name and its JSON, unchanged, to the script side as a custom event.
     */
    public static void dispatchJSEvent(String event, String json) {
        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent("
                + JSONObject.quote(event) + ", " + JSONObject.quote(json) + ");");
    }

    public static String getAppPackageName() {
        return Cocos2dxActivity.getContext().getPackageName();
    }
}
