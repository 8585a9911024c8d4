/*
 * Turns each incoming Firebase Cloud Messaging data message into a high-priority notification
 * built from its optional "badge" and "alert" entries, and passes each new registration token to
 * LSUserHandlerUtil. onMessageReceived parses the payload, and handleNotification then creates the
 * "galtatra" channel on Android 8.0 and later and posts a notification whose tap opens
 * GaltaTraVideoActivity. handleNotification assigns notificationManager before
 * createNotificationChannel runs, because the channel is registered through that field.
 */
package com.galtatra.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galtatra.GaltaTraVideoActivity;
import com.galtatra.R;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each FCM data message into a high-priority notification that opens
 * GaltaTraVideoActivity. Each new token is handed to LSUserHandlerUtil.
 */
public class LSFCMListenerService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "galtatra";

    private NotificationManager notificationManager;
    /**
     * Stays null below Android 8.0. Once created, it is kept for the service's lifetime, so the
     * channel is built only on the first notification.
     */
    private NotificationChannel notificationChannel;

        private static final String TAG = "LSFCMListenerService";

        private static final String NOTIF_PARAM_BADGE = "badge";
    private static final String NOTIF_PARAM_ALERT = "alert";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // Data values arrive as strings, so getInt coerces them. A badge of "3" becomes 3,
            // while a non-numeric badge throws JSONException, and the message is then only logged
            // with no notification.
            JSONObject json = new JSONObject(message.getData());
            // With these defaults, a payload that has neither key still posts a notification,
            // numbered 0 and without content text.
            int badge = 0;
            String alert = null;
            if (json.has(NOTIF_PARAM_BADGE)) {
                badge = json.getInt(NOTIF_PARAM_BADGE);
            }
            if (json.has(NOTIF_PARAM_ALERT)) {
                alert = json.getString(NOTIF_PARAM_ALERT);
            }

            handleNotification(getApplicationContext(), badge, alert);
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LSUserHandlerUtil.setDeviceToken(token);
    }

    private void handleNotification(Context context, int badge, String alert) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationChannel == null && supportsNotificationChannels()) {
            createNotificationChannel();
        }

        Intent openAppIntent = new Intent(context, GaltaTraVideoActivity.class);
        // Request code 0 and an intent without extras mean that every notification shares one
        // PendingIntent, which just opens the video activity.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0,
            openAppIntent, PendingIntent.FLAG_IMMUTABLE);

        // On channel-capable devices notificationChannel is non-null here, because the block above
        // creates it under the same condition.
        NotificationCompat.Builder notificationBuilder = supportsNotificationChannels() ?
            new NotificationCompat.Builder(context, notificationChannel.getId()) :
            new NotificationCompat.Builder(context);

        // The notify id below is the alert's hash code, so a repeated alert text replaces its
        // earlier notification instead of adding a second one.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_MESSAGE)
            .setColor(context.getResources().getColor(R.color.colorPrimary))
            .setContentTitle(getApplicationContext().getString(R.string.app_name))
            .setContentText(alert)
            .setNumber(badge)
            .setContentIntent(pendingNotificationIntent)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .setAutoCancel(true);

        // Messages without an alert text still get a notification id
        notificationManager.notify(alert != null ? alert.hashCode() : 0, notificationBuilder.build());
    }

    private boolean supportsNotificationChannels() {
        // True from API 26 upward, the first level that has notification channels.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
            NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLightColor(Color.parseColor("#3F51B5"));
        notificationChannel.setShowBadge(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
