/*
 * Robolectric tests of MGPermission. They cover checking granted permissions, requesting them with
 * its request code, turning results that reach the activity into one script event, and the dialog
 * that opens the app's settings page.
 */
package com.mg.cc2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telvatec.camcard.CamcardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class MGPermissionTest {
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * JSON fields for the dialog texts, spliced into each request body.
     */
    private static final String TEXTS = "\"rationale\":\"Scan cards\",\"positiveButtonText\":\"Allow\",\"negativeButtonText\":\"Later\"";

    private CamcardActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CamcardActivity.class).setup().get();
    }

    @Test
    public void checkPermissionNeedsEveryPermissionGranted() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        // Camera alone passes; adding an ungranted audio permission makes the whole check false.
        assertTrue(MGPermission.checkPermission("[\"" + CAMERA + "\"]"));
        assertFalse(MGPermission.checkPermission("[\"" + CAMERA + "\",\"" + AUDIO + "\"]"));
    }

    @Test
    public void requestPermissionAsksAndroidWithItsRequestCode() {
        MGPermission.requestPermission("{\"permissions\":[\"" + CAMERA + "\"]," + TEXTS + "}");
        // The request is made only once the main looper runs what requestPermission posted.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MGPermission.RC_REQUEST_PERM, request.requestCode);
        assertEquals(CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void resultReachingTheActivityIsSentPerPermission() throws Exception {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        // A result with another request code must be ignored; single below fails if it made an
        // event too.
        activity.onRequestPermissionsResult(MGPermission.RC_REQUEST_PERM + 1, new String[]{CAMERA}, new int[]{0});
        // 0 and -1 are Android's granted and denied codes. Audio is denied while Android would
        // show a rationale, so it is merely denied. Contacts is denied without one, so it counts
        // as permanently denied.
        activity.onRequestPermissionsResult(MGPermission.RC_REQUEST_PERM, new String[]{CAMERA, AUDIO, "android.permission.READ_CONTACTS"}, new int[]{0, -1, -1});

        JSONObject results = new JSONObject(JsEvents.single(MGPermission.MG_PERMISSION_EVENT));
        assertEquals(MGPermission.PERMISSION_GRANTED, results.getInt(CAMERA));
        assertEquals(MGPermission.PERMISSION_DENIED, results.getInt(AUDIO));
        assertEquals(MGPermission.PERMISSION_PERMANENTLY_DENIED, results.getInt("android.permission.READ_CONTACTS"));
    }

    @Test
    public void permissionSettingDialogOpensTheAppsSettings() {
        MGPermission.showPermissionSetting("{" + TEXTS + "}");
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in an EasyPermissions holder activity started for result, so the test
        // builds that activity from the started intent to reach it.
        Intent holderIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        AppSettingsDialogHolderActivity holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, holderIntent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Scan cards", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing the positive button makes the holder open this app's details page in system
        // settings, addressed by a package: URI.
        Intent settings = shadowOf(holder).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
