/*
 * Connects Firebase phone-number sign-in to the script side of the game, sending results as JSON
 * through MGUtil.dispatchJSEvent under GOS_FIREBASE_PHONE_AUTH_EVENT. init must run first, because
 * it creates the shared Gson that every JSON-building method uses. loginByPhone either reports an
 * already signed-in user at once or launches the FirebaseUI sign-in screen. In the second case the
 * host activity must pass its result to onActivityResult, which sends user info or an error
 * payload. getCurrentUser and logout instead block on Tasks.await and return their result
 * directly.
 */
package com.mg.studio;

import android.app.Activity;
import android.content.Intent;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.mg.cc2d.MGUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GOSFirebase {
    public static final String GOS_FIREBASE_PHONE_AUTH_EVENT = "gos_firebase_phone_auth_event";
    public static final String GOS_FIREBASE_AUTH_SIGNOUT_EVENT = "gos_firebase_auth_signout_event";

    /**
     * Values of the "code" key, which every JSON payload built here carries.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final int RESPONSE_CODE_ERROR = 1;

    /**
     * Stays null until init runs.
     */
    private static Gson gson;
    public static boolean init(){
        gson = new Gson();
        return true;
    }

    /**
     * Tags the sign-in launch; onActivityResult ignores results with any other request code.
     */
    public static final int RC_SIGN_IN = 111;
    /**
     * Gives no return value: an existing user is reported by event right away, and a new sign-in
     * is reported only once the activity result is passed to onActivityResult.
     */
    public static void loginByPhone() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if(currentUser != null) {
            dispatchUserInfo(currentUser);
        } else {
            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.PhoneBuilder().build());
            // Create and launch sign-in intent
            Activity activity = (Activity)(Cocos2dxActivity.getContext());

            // The cast needs the Cocos2dx context to be an Activity, since only an Activity can
            // start another for a result.
            activity.startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build(),
                    RC_SIGN_IN);
        }
    }

    /**
     * Passing true makes getIdToken fetch a fresh token instead of reusing a cached one.
     * Tasks.await rejects the main thread, so a call from there ends in the catch.
     */
    public static String getCurrentUser(boolean refresh) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null) {
            try {
                GetTokenResult result = Tasks.await(currentUser.getIdToken(refresh));

                final Map<String, Object> ret = new HashMap<>();
                ret.put("code", RESPONSE_CODE_SUCCESS);
                ret.put("userId", currentUser.getUid());
                ret.put("phone", currentUser.getPhoneNumber());
                ret.put("token", result.getToken());
                // Same keys as the success payload of dispatchUserInfo, but returned rather than
                // sent as an event.
                return gson.toJson(ret);
            } catch (Exception e) {
            }
        }

        // Null covers both no signed-in user and any failed or interrupted token fetch.
        return null;
    }

    /**
     * Blocks until the FirebaseUI sign-out finishes, returning false when there is no activity or
     * the task fails.
     */
    public static boolean logout() {
        Activity activity = (Activity)(Cocos2dxActivity.getContext());

        if(activity == null) { return  false; }

        Task<Void> signOutTask = AuthUI.getInstance().signOut(activity);
        try
        {
            Tasks.await(signOutTask);
            return  true;
        }
        catch (Exception e){}

        return false;
    }

    /**
     * Result OK with no current user is still sent as an error; any other result code is turned
     * into an error payload from the FirebaseUI response.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                if(currentUser == null) {
                    final Map<String, Object> ret = new HashMap<>();
                    ret.put("code", RESPONSE_CODE_ERROR);
                    ret.put("error", RESPONSE_CODE_SUCCESS);
                    MGUtil.dispatchJSEvent(GOS_FIREBASE_PHONE_AUTH_EVENT, gson.toJson(ret));
                }
                else {
                    dispatchUserInfo(currentUser);
                }
            } else {
                final Map<String, Object> ret = new HashMap<>();
                ret.put("code", RESPONSE_CODE_ERROR);

                // When the intent carries no response, or a response without an error, the payload
                // is error -1 with "back_cancel".
                IdpResponse response = IdpResponse.fromResultIntent(data);
                if(response != null && response.getError() != null) {
                    ret.put("error", response.getError().getErrorCode());
                    ret.put("errorMessage", response.getError().getLocalizedMessage());
                } else {
                    ret.put("error", -1);
                    ret.put("errorMessage", "back_cancel");
                }
                MGUtil.dispatchJSEvent(GOS_FIREBASE_PHONE_AUTH_EVENT, gson.toJson(ret));
            }
        }
    }

    /**
     * Waits for the token task, without refreshing. A failed task or a null result is reported as
     * "error_getting_idtoken".
     */
    public static void dispatchUserInfo(FirebaseUser user) {
        // The listener runs after this method returns, so the event always reaches the script side
        // later.
        user.getIdToken(false).addOnCompleteListener(task -> {
            GetTokenResult result = task.isSuccessful() ? task.getResult() : null;
            if(result == null) {
                final Map<String, Object> ret = new HashMap<>();
                ret.put("code", RESPONSE_CODE_ERROR);
                ret.put("error", -1);
                ret.put("errorMessage", "error_getting_idtoken");
                MGUtil.dispatchJSEvent(GOS_FIREBASE_PHONE_AUTH_EVENT, gson.toJson(ret));
            }
            else {
                final Map<String, Object> ret = new HashMap<>();
                ret.put("code", RESPONSE_CODE_SUCCESS);
                ret.put("userId", user.getUid());
                ret.put("phone", user.getPhoneNumber());
                ret.put("token", result.getToken());
                MGUtil.dispatchJSEvent(GOS_FIREBASE_PHONE_AUTH_EVENT, gson.toJson(ret));
            }
        });
    }
}
