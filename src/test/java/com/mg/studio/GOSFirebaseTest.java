/*
 * Robolectric tests of GOSFirebase's phone sign-in, current user and logout, with the signed-in
 * user set directly on FirebaseAuth. Each sign-in outcome is read back as one script event. A
 * result from the sign-in screen reaches GOSFirebase through the activity's onActivityResult.
 */
package com.mg.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.mg.cc2d.JsEvents;
import com.telvatec.camcard.CamcardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class GOSFirebaseTest {
    /**
     * Expected user; assertUser compares events with its id, phone and id token.
     */
    private final FirebaseUser user = new FirebaseUser("uid-1", "+15550100");
    private CamcardActivity activity;

    @Before
    public void setUp() {
        // FirebaseAuth's instance outlives a test, so each one starts signed out.
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(CamcardActivity.class).setup().get();
        GOSFirebase.init();
    }

    /**
     * Runs the call on a new single-thread executor and blocks until it returns, rethrowing its
     * failure wrapped in an ExecutionException.
     */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static JSONObject authEvent() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(JsEvents.single(GOSFirebase.GOS_FIREBASE_PHONE_AUTH_EVENT));
    }

    private void assertUser(JSONObject json) throws Exception {
        assertEquals(GOSFirebase.RESPONSE_CODE_SUCCESS, json.getInt("code"));
        assertEquals("uid-1", json.getString("userId"));
        assertEquals("+15550100", json.getString("phone"));
        assertEquals(user.getIdToken(false).getResult().getToken(), json.getString("token"));
    }

    @Test
    public void signInScreenResultSendsTheUser() throws Exception {
        GOSFirebase.loginByPhone();
        // The user is signed in before the screen returns RESULT_OK, so GOSFirebase finds it when
        // the result arrives.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FirebaseAuth.getInstance().signIn(user);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());

        assertEquals(GOSFirebase.RC_SIGN_IN, started.requestCode);
        assertUser(authEvent());
    }

    @Test
    public void signedInUserIsSentAtOnce() throws Exception {
        FirebaseAuth.getInstance().signIn(user);
        GOSFirebase.loginByPhone();

        // An already signed-in user skips the sign-in screen entirely.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertUser(authEvent());
    }

    @Test
    public void signedInUserIsSentWhenItsTokenArrives() throws Exception {
        TaskCompletionSource<GetTokenResult> token = new TaskCompletionSource<>();
        // This user's token task stays pending, so the event can appear only after setResult
        // completes it, and it must then carry token-2.
        FirebaseAuth.getInstance().signIn(new FirebaseUser("uid-1", "+15550100") {
            @Override
            public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
                return token.getTask();
            }
        });
        GOSFirebase.loginByPhone();
        token.setResult(new GetTokenResult("token-2"));

        assertEquals("token-2", authEvent().getString("token"));
    }

    @Test
    public void signInErrorOrBackCancelIsSent() throws Exception {
        GOSFirebase.loginByPhone();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first result carries a FirebaseUI error with code 1, the second no data at all,
        // which is the user backing out. Both give code 1, and error is the error's code or -1.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, 
                new Intent().putExtra(IdpResponse.EXTRA_IDP_RESPONSE, new IdpResponse(new FirebaseUiException(1, "No network"))));
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);

        List<String> events = JsEvents.of(GOSFirebase.GOS_FIREBASE_PHONE_AUTH_EVENT);
        assertEquals("{\"code\":1,\"errorMessage\":\"No network\",\"error\":1}", events.get(0));
        assertEquals("{\"code\":1,\"errorMessage\":\"back_cancel\",\"error\":-1}", events.get(1));
    }

    @Test
    public void currentUserIsJsonOrNull() throws Exception {
        // Signed out gives null; signed in gives the user's JSON.
        assertNull(offMainThread(() -> GOSFirebase.getCurrentUser(false)));
        FirebaseAuth.getInstance().signIn(user);

        assertUser(new JSONObject(offMainThread(() -> GOSFirebase.getCurrentUser(true))));
    }

    @Test
    public void logoutSignsOut() throws Exception {
        FirebaseAuth.getInstance().signIn(user);

        // logout reports true and leaves no current user.
        assertTrue(offMainThread(GOSFirebase::logout));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
