/*
 * Handles Firebase Cloud Messaging events: new registration tokens go to FCMUtil, and messages
 * become local notifications. onMessageReceived reads action, title and message from the data
 * payload, fills a missing title or message from the notification part, and posts only when all
 * three are present. createNotification takes sound and icon settings from
 * CamcardActivity.getPushInfo. It builds a notification that opens the app's launch activity, and
 * on Android 8.0 and later creates a channel for each name and sound pair first.
 */
package com.telvatec.camcard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mg.cc2d.AlarmInfo;
import com.mg.cc2d.google.fcm.FCMUtil;

import java.util.Map;

public class FcmMessageHandler extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.d("FCM", "onNewToken: " + token);
        FCMUtil.notifyNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if(data == null) {
            return;
        }

        String action = data.get("action");
        String title = data.get("title");
        String msg = data.get("message");

        RemoteMessage.Notification notification = message.getNotification();
        // Data values take priority; the notification fields only fill gaps.
        if(notification != null) {
            if(title == null)
            {
                title = notification.getTitle();
            }

            if(msg == null) {
                msg = notification.getBody();
            }
        }

        // A message missing any of the three is dropped without a notification or log.
        if(action != null && title != null && msg != null) {
            this.createNotification(action, title, msg);
        }
    }

    private void createNotification(String action, String title, String msg) {
        AlarmInfo alarmInfo = CamcardActivity.getPushInfo(action);
        if(alarmInfo == null) {
            Log.d("FcmMessageHandler", "No Push Notify Info (AlarmInfo) found for action: " + action);
            return;
        }

        // On 8.0 and later the real channel id is set further down with setChannelId.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "");

        builder.setContentTitle(title);
        builder.setContentText(msg);

        // Ids of zero or less are treated as no icon.
        int id = alarmInfo.getSmallIconId();
        if(id > 0) {
            builder.setSmallIcon(id);
        }

        Integer soundResId = alarmInfo.getSoundId();
        Uri sound = null;
        if(soundResId != null) {
            sound = Uri.parse("android.resource://" + this.getPackageName() + "/" + soundResId);
            builder.setSound(sound);
        }

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notify id is also the request code, so pending intents for different ids stay apart,
        // while FLAG_UPDATE_CURRENT lets a matching one be reused with the new intent.
        PendingIntent pendingIntent  = PendingIntent.getActivity(this, alarmInfo.getNotifyId(),  intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        id = alarmInfo.getLargeIconId();
        if( id > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), id));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0+ posts only to an existing channel and plays its sound, so each sound has one.
            String channelId = alarmInfo.getName() + "_" + soundResId;
            NotificationChannel channel = new NotificationChannel(channelId, alarmInfo.getName(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Creating a channel that already exists keeps its first sound, so a channel id must
            // not be reused for another sound.
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channelId);
        }
        // Posting again with the same notify id replaces the earlier notification for that action.
        notificationManager.notify(alarmInfo.getNotifyId(), builder.build());
    }
}
