// Stand-in for the Cocos2d-x plugin wrapper: main-thread work and lifecycle to the listeners.
package org.cocos2dx.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts work to the main looper. Each lifecycle call goes to every added listener in the order
 * they were added, and the values onActivityResult returns are ignored.
 */
public class PluginWrapper {
    private static final List<PluginListener> sListeners = new ArrayList<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable r) {
        sMainHandler.post(r);
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    public static void onResume() {
        sListeners.forEach(PluginListener::onResume);
    }

    public static void onPause() {
        sListeners.forEach(PluginListener::onPause);
    }

    public static void onDestroy() {
        sListeners.forEach(PluginListener::onDestroy);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sListeners.forEach(listener -> listener.onActivityResult(requestCode, resultCode, data));
    }
}
