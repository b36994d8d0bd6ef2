/*
 * Handles Firebase Cloud Messaging for the SDK: each new token is persisted, handed to Adjust and
 * used to subscribe to a per-game topic. Each received message becomes a local notification on
 * channel "1", which VGPInit creates at startup. When a message has both kinds of payload, its
 * data payload is used and its notification payload is ignored.
 */
package com.ralletix.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralletix.sdk.R;
import com.ralletix.sdk.data.AppDataManager;
import com.ralletix.sdk.utils.Constants;
import com.ralletix.sdk.utils.Utils;

public class VGPMessagingService extends FirebaseMessagingService {
    /**
     * Prefix of the topic name; the game ID is appended, so game ID 42 gives the topic news42.
     */
    private static final String FIREBASE_TOPIC = "news";
    /**
     * Fixed notification ID, so each new notification replaces the one already shown instead of
     * stacking.
     */
    private static final int NOTIFY_CODE = 24491;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Stored under the same key that VGPInit.initSDKConstant reads and logs at startup.
        AppDataManager.getInstance().storeString(Constants.FIREBASE_TOKEN, token);
        Adjust.setPushToken(token, this);
        Utils.log(Constants.FIREBASE_TOKEN,token);

        String topic = String.format("%s%s", FIREBASE_TOPIC, getApplicationContext().getResources().getString(R.string.game_id));

        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every received message goes to notification; nothing else is done with it.
        notification(remoteMessage);
    }

    public void notification(RemoteMessage remoteMessage) {
        // A null message is only logged.
        if (remoteMessage != null) {
            Context context = getApplicationContext();

            String title;
            String message;

            // Data messages use the keys Title and Message exactly as spelled; a missing or empty
            // title falls back to the app label, but a missing or empty message drops the
            // notification.
            if (remoteMessage.getData().size() > 0) {
                title = remoteMessage.getData().get("Title");

                if (TextUtils.isEmpty(title)) {
                    title = context.getApplicationInfo().loadLabel(getPackageManager()).toString();
                }

                message = remoteMessage.getData().get("Message");

                if (TextUtils.isEmpty(message)) {
                    Utils.log("notification not show due message empty");
                    return;
                }

                Utils.log("title", title, "Message", message);
            } else if (remoteMessage.getNotification() != null) {
                Utils.log("Message Notification Body: " + remoteMessage.getNotification().getBody());
                title = context.getApplicationInfo().loadLabel(getPackageManager()).toString();
                message = remoteMessage.getNotification().getBody();
            } else {
                Utils.log("Cannot process notification");
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On Android 8.0 and newer the notification shows only if channel "1" exists, which
            // VGPInit.createNotificationChannel ensures.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "1");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens the
            // launcher activity. It is immutable, as Android 12 and newer require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            notificationBuilder.setTicker(title);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            notificationBuilder.setSmallIcon(R.drawable.small_icon_push);
            // The large icon is decoded from the app's own icon resource.
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon));
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.com_ralletix_icon_push));
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            // The pattern means no delay, then 500 ms of vibration.
            notificationBuilder.setVibrate(new long[]{0, 500});
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);

            notificationManager.notify(NOTIFY_CODE, notificationBuilder.build());
        } else {
            Utils.log("Cannot get remote message");
        }
    }
}
