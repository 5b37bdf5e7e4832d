/*
 * Wraps a new messaging token in a JSON object and sends it to the script under
 * mg_fcm_new_token_event.
 */
package com.mg.cc2d.google.fcm;

import com.google.gson.JsonObject;
import com.mg.cc2d.MGUtil;

/**
 * Hands Firebase Messaging's tokens to the script side.
 */
public class FCMUtil {
    static final String MG_FCM_NEW_TOKEN_EVENT = "mg_fcm_new_token_event";

    private FCMUtil() {

    }

    /** Sends {"token":"<token>"}. */
    public static void notifyNewToken(String token) {
        JsonObject jsonObject = new JsonObject();
        // Gson escapes the token, so quotes in it cannot break the JSON.
        jsonObject.addProperty("token", token);
        MGUtil.dispatchJSEvent(MG_FCM_NEW_TOKEN_EVENT, jsonObject.toString());
    }
}
