/*
 * Reads script events a test produced back out of the JS bridge's log, giving each payload sent
 * for a named event.
 */
package com.mg.cc2d;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The JS events that reached the engine's JS bridge, as the script would hear them. */
public final class JsEvents {
    public static List<String> of(String event) throws Exception {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            // The text between the first '(' and the last ')' is the call's two quoted arguments,
            // which parse as a JSON array once bracketed. For example, ("e", "{\"a\":1}") gives
            // ["e","{\"a\":1}"], and {"a":1} is kept.
            JSONArray args = new JSONArray("[" + item.msg.substring(item.msg.indexOf('(') + 1, item.msg.lastIndexOf(')')) + "]");
            if (event.equals(args.getString(0))) {
                found.add(args.getString(1));
            }
        }
        return found;
    }

    public static String single(String event) throws Exception {
        List<String> found = of(event);
        // Fails, listing what was found, unless exactly one such event was logged.
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }
}
