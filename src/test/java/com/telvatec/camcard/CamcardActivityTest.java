/*
 * Robolectric tests of CamcardActivity: engine setup and lifecycle forwarding, its project id, and
 * the alarm details it returns for reserved alarm types.
 */
package com.telvatec.camcard;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mg.cc2d.AlarmInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CamcardActivityTest {

    @Test
    public void appStartSetsUpEngineAndHandsOnLifecycle() {
        final List<String> calls = new ArrayList<>();
        // Registered before the activity exists so that the resume done by setup is recorded.
        PluginWrapper.addListener(new PluginListener() {
            public void onResume() { calls.add("resume"); }
            public void onPause() { calls.add("pause"); }
            public void onDestroy() { calls.add("destroy"); }
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }
        });

        ActivityController<CamcardActivity> controller = Robolectric.buildActivity(CamcardActivity.class).setup();
        CamcardActivity activity = controller.get();
        // The engine's GL view is the first child of the content area, and the window keeps the
        // screen on.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause().stop().destroy();

        // setup resumes once and the test then pauses and destroys once, so exactly these three
        // calls arrive, in this order.
        assertEquals(List.of("resume", "pause", "destroy"), calls);
        // The activity logs activation with the Facebook app id first and the context stop second.
        List<ShadowLog.LogItem> facebook = ShadowLog.getLogsForTag("AppEventsLogger");
        assertEquals("activateApp " + activity.getString(R.string.camcard_facebook_app_id), facebook.get(0).msg);
        assertEquals("onContextStop", facebook.get(1).msg);
    }

    @Test
    public void projectIdIsTheAppIdString() {
        CamcardActivity activity = Robolectric.buildActivity(CamcardActivity.class).setup().get();

        assertEquals(activity.getString(R.string.camcard_app_id), activity.getProjectId());
    }

    /**
     * The name is the package plus .notification. plus the type, e.g.
     * <package>.notification.RESERVED_1. Both icons are the same drawable.
     */
    private static void assertAlarm(CamcardActivity activity, String type, int id, Integer sound) {
        AlarmInfo alarm = activity.getAlarmInfo(type);
        assertEquals(activity.getPackageName() + ".notification." + type, alarm.getName());
        assertEquals(id, alarm.getNotifyId());
        assertEquals(R.drawable.patriot_notify_icon, alarm.getSmallIconId());
        assertEquals(R.drawable.patriot_notify_icon, alarm.getLargeIconId());
        assertEquals(sound, alarm.getSoundId());
    }

    @Test
    public void alarmInfoNumbersTheReservedAlarmsWithTheirSounds() {
        CamcardActivity activity = Robolectric.buildActivity(CamcardActivity.class).setup().get();

        // Plain reserved alarms run from 100 (RESERVED_1) to 119 (RESERVED_20) without sound.
        // Siren and sound alarms follow from 120, here 120 with the siren and 129 with the bell.
        // One past the plain range gives null.
        assertAlarm(activity, "RESERVED_1", 100, null);
        assertAlarm(activity, "RESERVED_20", 119, null);
        assertAlarm(activity, "RESERVED_SIREN_1", 120, R.raw.siren);
        assertAlarm(activity, "RESERVED_SOUND_5", 129, R.raw.bell);
        assertNull(activity.getAlarmInfo("RESERVED_21"));
    }
}
