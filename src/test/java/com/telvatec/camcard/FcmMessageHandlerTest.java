/*
 * Robolectric tests of FcmMessageHandler. A push's data fields, filled from its notification block
 * where missing, become a posted notification whose channel carries the sound the action names. A
 * new token goes to the script.
 */
package com.telvatec.camcard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.mg.cc2d.JsEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FcmMessageHandlerTest {
    private FcmMessageHandler handler;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        handler = Robolectric.setupService(FcmMessageHandler.class);
        notifications = shadowOf((NotificationManager) handler.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Builds a push whose data holds action, title and message, null values included, plus an
     * optional notification block.
     */
    private void receive(String action, String title, String message, RemoteMessage.Notification notification) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        data.put("title", title);
        data.put("message", message);
        handler.onMessageReceived(new RemoteMessage(data, notification));
    }

    private Notification posted(String action, String title, String text) {
        // Notifications are posted under the hash of their action, e.g. DOOR_SOUND_1's hashCode.
        Notification notification = notifications.getNotification(action.hashCode());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    private Uri channelSound(Notification notification) {
        // The sound belongs to the notification channel, not the notification, so it is read from
        // the channel the notification was posted on.
        return handler.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getSound();
    }

    @Test
    public void pushPostsNotificationThatOpensTheAppWithTheActionsSound() {
        receive("DOOR_SOUND_1", "Door", "Front door opened", null);
        receive("ALARM_SIREN_2", "Alarm", "Motion", null);
        receive("INFO", "Info", "Battery low", null);

        // SOUND in the action picks the bell, SIREN the siren, and neither gives a silent channel.
        // Sounds are addressed as android.resource URIs of the raw resource.
        Notification notification = posted("DOOR_SOUND_1", "Door", "Front door opened");
        assertEquals(R.drawable.patriot_notify_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(Uri.parse("android.resource://com.telvatec.camcard/" + R.raw.bell), channelSound(notification));
        // Tapping the notification opens CamcardActivity.
        assertEquals(CamcardActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Uri.parse("android.resource://com.telvatec.camcard/" + R.raw.siren), channelSound(posted("ALARM_SIREN_2", "Alarm", "Motion")));
        assertNull(channelSound(posted("INFO", "Info", "Battery low")));
    }

    @Test
    public void notificationBlockFillsGapsAndMissingFieldsPostNothing() {
        // INFO takes its title and text from the block. DOOR has no message in either place and
        // the last push has no action, so neither posts anything and only one notification exists.
        receive("INFO", null, null, new RemoteMessage.Notification("Info", "Battery low"));
        receive("DOOR", "Door", null, new RemoteMessage.Notification("Other", null));
        receive(null, "Door", "Opened", null);

        posted("INFO", "Info", "Battery low");
        assertEquals(1, notifications.size());
    }

    @Test
    public void newTokenReachesTheScript() throws Exception {
        handler.onNewToken("token-1");

        assertEquals("{\"token\":\"token-1\"}", JsEvents.single("mg_fcm_new_token_event"));
    }
}
