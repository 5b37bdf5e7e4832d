/*
 * Hosts the app screen: it keeps the display on, reports activation and stop to Facebook app
 * events, and supplies notification settings. getAlarmInfo lazily fills one static map of 30
 * AlarmInfo entries keyed by action type, shared by all instances. getPushInfo builds a new
 * AlarmInfo for each push action. Both choose the bell or siren sound from a "_SOUND_" or
 * "_SIREN_" substring. Most other overrides only delegate to MgActivity.
 */
package com.telvatec.camcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.facebook.appevents.AppEventsLogger;
import com.mg.cc2d.AlarmInfo;
import com.mg.cc2d.MGUtil;
import com.mg.cc2d.MgActivity;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CamcardActivity extends MgActivity {
    /**
     * Static, so the map filled on the first getAlarmInfo call outlives any one activity instance.
     */
    private static Map<String, AlarmInfo> alarmMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                LayoutParams.FLAG_KEEP_SCREEN_ON,
                LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        AppEventsLogger.onContextStop();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return super.onCreateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.camcard_facebook_app_id));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getProjectId() {
        return this.getResources().getString(R.string.camcard_app_id);
    }

    @Override
    public AlarmInfo getAlarmInfo(String actionType) {
        if(CamcardActivity.alarmMap == null) {
            CamcardActivity.alarmMap = new HashMap<>();

            // The id keeps counting across all three loops: RESERVED_1 to RESERVED_20 get 100 to
            // 119, RESERVED_SIREN_1 to 5 get 120 to 124, and RESERVED_SOUND_1 to 5 get 125 to 129.
            int id = 100;
            for(int i=1;i<21;i++, id++) {
                alarmMap.put("RESERVED_" + i, createAlarm("RESERVED_" + i, id));
            }

            for(int s=1;s<6;s++, id++) {
                alarmMap.put("RESERVED_SIREN_" + s, createAlarm("RESERVED_SIREN_" + s, id));
            }

            for(int s=1;s<6;s++, id++) {
                alarmMap.put("RESERVED_SOUND_" + s, createAlarm("RESERVED_SOUND_" + s, id));
            }

        }

        // Action types outside those 30 keys give null.
        return CamcardActivity.alarmMap.get(actionType);
    }

    private static AlarmInfo createAlarm(String actionType, int id)
    {
        // The name joins the app package, ".notification." and the action type, and the same
        // drawable serves as both small and large icon.
        AlarmInfo alarmInfo = new AlarmInfo(MGUtil.getAppPackageName() + ".notification." + actionType, R.drawable.patriot_notify_icon, R.drawable.patriot_notify_icon, id);
        if(actionType != null) {
            // Plain RESERVED_ entries match neither branch and keep no sound id.
            if(actionType.contains("_SOUND_")) {
                alarmInfo.setSoundId(R.raw.bell);
            }
            else if(actionType.contains("_SIREN_")) {
                alarmInfo.setSoundId(R.raw.siren);
            }
        }
        return alarmInfo;
    }

    public static AlarmInfo getPushInfo(String action)
    {
        // The name is fixed and the notify id is the action's hash, so repeated pushes with one
        // action share an id, which FcmMessageHandler uses both to post and as the PendingIntent
        // request code.
        AlarmInfo alarmInfo = new AlarmInfo("PATRIOT", R.drawable.patriot_notify_icon, R.drawable.patriot_notify_icon, action.hashCode());
        if(action != null) {
            if(action.contains("_SOUND_")) {
                alarmInfo.setSoundId(R.raw.bell);
            }
            else if(action.contains("_SIREN_")) {
                alarmInfo.setSoundId(R.raw.siren);
            }
        }
        return alarmInfo;
    }
}
