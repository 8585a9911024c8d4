/*
 * Drives LSFCMListenerService directly with hand-built RemoteMessages, the way Firebase would
 * deliver them, and checks what reaches the notification manager, the log and the saved device
 * token. The message helper adds "badge" and "alert" to the data map only when they are given, so
 * a null argument leaves that key out. The first test follows one message to its posted
 * notification and then fires the notification's tap. The second reuses one service for several
 * messages in order, so each count it asserts includes the notifications posted before it.
 */
package com.galtatra.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.galtatra.AppTest;
import com.galtatra.GaltaTraVideoActivity;
import com.galtatra.R;
import com.galtatra.utils.LSUserHandlerUtil;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** LSFCMListenerService as Firebase delivers to it (the tests play Firebase's part). */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** Badge and alert become a high-priority "galtatra" notification whose tap opens the splash. */
    @Test
    public void messagePostsANotificationThatOpensTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service so that it can take messages; badge "3" should become
        // the notification's number and the alert its text.
        Robolectric.setupService(LSFCMListenerService.class).onMessageReceived(message("3", "New letters to trace"));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("galtatra", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("galtatra").getImportance());
        assertEquals(NotificationCompat.PRIORITY_HIGH, notification.priority);
        assertEquals("New letters to trace", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, notification.number);
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());

        // Sending the content intent starts an activity through the application, so the started
        // intent is read from the application's shadow rather than from an activity.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(GaltaTraVideoActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Missing keys, the same alert replacing its notification, a badge that is no number, a new token. */
    @Test
    public void messageRulesAndToken() {
        LSFCMListenerService service = Robolectric.setupService(LSFCMListenerService.class);
        ShadowNotificationManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

        // With neither key the notification is still posted, found under id 0 with number 0 and no
        // text.
        service.onMessageReceived(message(null, null));
        Notification empty = manager.getNotification(0);
        assertEquals(0, empty.number);
        assertNull(empty.extras.getCharSequence(Notification.EXTRA_TEXT));

        service.onMessageReceived(message(null, "Hello"));
        service.onMessageReceived(message("2", "Hello"));
        // Two, not three: the same alert posted again replaces its notification, whose id is the
        // alert's hashCode, and the later message's badge wins.
        assertEquals(2, manager.size());
        assertEquals(2, manager.getNotification("Hello".hashCode()).number);

        service.onMessageReceived(message("many", "Other"));
        // A badge that is not a number adds no notification, so the count stays at two, and the
        // service logs an error.
        assertEquals(2, manager.size());
        assertTrue(ShadowLog.getLogsForTag("LSFCMListenerService").stream().anyMatch(log -> log.type == android.util.Log.ERROR));

        service.onNewToken("token-1");
        assertEquals("token-1", LSUserHandlerUtil.getDeviceToken());
    }

    private static RemoteMessage message(String badge, String alert) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        if (badge != null) {
            builder.addData("badge", badge);
        }
        if (alert != null) {
            builder.addData("alert", alert);
        }
        return builder.build();
    }
}
