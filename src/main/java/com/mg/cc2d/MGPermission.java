/*
 * Checks and requests Android runtime permissions for the script side through EasyPermissions.
 * checkPermission answers synchronously. requestPermission shows the system request under
 * RC_REQUEST_PERM. The outcome only returns once the host activity forwards its
 * onRequestPermissionsResult here. That method ignores other request codes, classifies each
 * permission as granted, denied or permanently denied, and dispatches the whole map as one JSON
 * event. showPermissionSetting opens the dialog that leads to the app's settings page.
 */
package com.mg.cc2d;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MGPermission {
    static final String MG_PERMISSION_EVENT = "mg_permission_event";
    /**
     * Shared by requestPermission and the result handler; results carrying any other request code
     * produce no event.
     */
    static final int RC_REQUEST_PERM = 123;

    /**
     * These byte codes become the values of the event map, keyed by permission name.
     */
    static final byte PERMISSION_GRANTED = 0;
    static final byte PERMISSION_DENIED = 1;
    static final byte PERMISSION_PERMANENTLY_DENIED = 2;


    static final Gson GSON = new Gson();

    private MGPermission() {

    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RC_REQUEST_PERM && permissions != null) {
            Activity activity = Cocos2dxHelper.getActivity();
            // grantResults is read at the same index as permissions. Example: camera granted and
            // microphone refused with "don't ask again" gives
            // {"android.permission.CAMERA":0,"android.permission.RECORD_AUDIO":2}. A duplicated
            // permission name keeps only its last result.
            Map<String,Byte> results = new HashMap<>(permissions.length);
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    results.put(permission, PERMISSION_GRANTED);
                } else if (EasyPermissions.permissionPermanentlyDenied(activity, permission)) {
                    results.put(permission, PERMISSION_PERMANENTLY_DENIED);
                } else {
                    results.put(permission, PERMISSION_DENIED);
                }
            }
            MGUtil.dispatchJSEvent(MG_PERMISSION_EVENT, GSON.toJson(results));
        }
    }

    // JSON: string[]
    public static final boolean checkPermission(String json) {
        // hasPermissions returns true only when every listed permission is already granted.
        String[] permissions = GSON.fromJson(json, String[].class);
        return EasyPermissions.hasPermissions(Cocos2dxHelper.getActivity(), permissions);
    }

    // JSON: {permissions: string[], rationale: string, positiveButtonText: string, negativeButtonText: string}
    public static final void requestPermission(final String json) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The permissions array is used here. showPermissionSetting parses the same class
                // but reads only the three text fields.
                RequestInfo requestInfo = GSON.fromJson(json, RequestInfo.class);
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(Cocos2dxHelper.getActivity(), RC_REQUEST_PERM, requestInfo.permissions)
                        .setRationale(requestInfo.rationale)
                        .setPositiveButtonText(requestInfo.positiveButtonText)
                        .setNegativeButtonText(requestInfo.negativeButtonText)
                        .build());
            }
        });
    }

    // JSON: {rationale: string, positiveButtonText: string, negativeButtonText: string}
    public static final void showPermissionSetting(final String json) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RequestInfo requestInfo = GSON.fromJson(json, RequestInfo.class);
                new AppSettingsDialog.Builder(Cocos2dxHelper.getActivity())
                        .setRationale(requestInfo.rationale)
                        .setPositiveButton(requestInfo.positiveButtonText)
                        .setNegativeButton(requestInfo.negativeButtonText)
                        .build()
                        .show();
            }
        });
    }

    private static class RequestInfo {
        String[] permissions;
        String rationale;
        String positiveButtonText;
        String negativeButtonText;
    }
}
