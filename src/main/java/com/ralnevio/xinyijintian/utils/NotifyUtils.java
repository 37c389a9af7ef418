/*
 * Holds one NotificationManager with the chat channel, created once through getInstance.
 * showNotification then builds a notification from a ChatMsgEntity, and tapping it opens
 * ChatMsgMainActivity.
 */
package com.ralnevio.xinyijintian.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.xinyijintian.R;
import com.ralnevio.xinyijintian.activity.im.ChatMsgMainActivity;
import com.ralnevio.xinyijintian.data.im.ChatMsgEntity;

/**
 * System notifications of new chat messages, one per sender, opening the chat list.
 */
public class NotifyUtils {

    private static final String CHANNEL_ID = "chat";
    private static NotifyUtils instance;
    private final NotificationManager manager;

    private NotifyUtils(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notifications post to it, and creating one whose id
        // already exists leaves it unchanged.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notify_channel_chat), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static synchronized NotifyUtils getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton keeps no Activity alive.
            instance = new NotifyUtils(context.getApplicationContext());
        }
        return instance;
    }

    public void showNotification(Context context, ChatMsgEntity chatMsg) {
        // NEW_TASK is set because the context need not be an Activity.
        Intent intent = new Intent(context, ChatMsgMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every notification uses request code 0, so with FLAG_UPDATE_CURRENT they all share one
        // PendingIntent.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(chatMsg.getSenderName())
                .setContentText(chatMsg.getContent())
                .setWhen(chatMsg.getTime())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The notification id is the hash of the sender id as text, so a newer message from the
        // same sender replaces the older one. A null id becomes "null".
        manager.notify(String.valueOf(chatMsg.getSenderId()).hashCode(), notification);
    }
}
