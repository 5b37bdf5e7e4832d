/*
 * Abstract host activity that hands resume, pause and destroy to PluginWrapper after the engine's
 * own handling. It passes activity and permission results on to the plugin, sign-in and permission
 * helpers, and subclasses supply the project id and alarm details.
 */
package com.mg.cc2d;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.mg.studio.GOSFirebase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

/** Base of the host activity: hands its lifecycle and results on to the plugins and bridges. */
public abstract class MgActivity extends Cocos2dxActivity {

    public abstract String getProjectId();

    public abstract AlarmInfo getAlarmInfo(String actionType);

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both PluginWrapper and GOSFirebase, whatever the first does with
        // it, so each also sees request codes that are not its own.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
        GOSFirebase.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MGPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
