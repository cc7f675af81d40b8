/*
 * Turns Firebase Cloud Messaging pushes into system notifications. onMessageReceived reads a JSON
 * object from the message's "json" data entry and passes its title, content, action and data
 * strings to showNotification. showNotification picks the tap action from the action value, then
 * posts the notification. On Android O and later it first creates a high-importance channel; older
 * releases post the notification directly. onNewToken only logs the registration token.
 */
package com.synerel.mig;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

public class OurFirebase extends FirebaseMessagingService {

    /**
     * Only its hash code is used, as the notification ID; the channel itself is keyed by the
     * package name.
     */
    String NOTIFICATION_CHANNEL_BG_ID = "elap_our_firebase_my_notification";


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        /* Data
        {
        "title": "Title here",
        "content": "Content here",
        "action": "link",
        "data": "..."
        }
        */
        try {
            // All four fields are read with getString. So a missing "json" entry, malformed JSON
            // or any absent key throws, the exception is caught below, and nothing is shown.
            Map<String, String> messageData = remoteMessage.getData();
            String jsonData = messageData.get("json");
            JSONObject jsonObject = new JSONObject(jsonData);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            String action = jsonObject.getString("action");

            String data = jsonObject.getString("data");

            showNotification(title, content, action, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "open_market" opens the store page for the package named in data, "open_web" opens data as a
     * URI, and "open_app" starts SplashActivity. Any other action leaves pendingIntent null, so
     * tapping the notification opens nothing.
     */
    private void showNotification(String title, String body, String action, String data) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = null;

        switch (action) {
            case "open_market":
                Uri marketUri = Uri.parse("market://details?id=" + data);
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, marketUri), PendingIntent.FLAG_ONE_SHOT);
                break;
            case "open_web":
                pendingIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(data)), PendingIntent.FLAG_ONE_SHOT);
                break;
            case "open_app": {
                Intent launchIntent = new Intent(getApplicationContext(), SplashActivity.class);
                // If SplashActivity is already in the task, the activities above it are cleared
                // and it is reused through onNewIntent instead of being recreated.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, 0);
                break;
            }
        }

        // A "link" action matches no case above and returns here, so such a message posts no
        // notification at all.
        if (action.equals("link")) return;

        // Every call uses the same ID, so a new notification replaces one still on screen rather
        // than adding another.
        int NOTIFICATION_ID = NOTIFICATION_CHANNEL_BG_ID.hashCode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), getPackageName())
                    .setSmallIcon(R.drawable.im_cifan)
                    .setContentText(body).setAutoCancel(true).setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setChannelId(getPackageName())
                    .setContentTitle(title);

            // Creating a channel that already exists does not change its importance, lights or
            // vibration, so these settings only take effect the first time.
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), "Playback Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            notificationBuilder.setChannelId(getPackageName());
            notificationManager.createNotificationChannel(notificationChannel);
            // Posted once its channel exists, or the system drops it.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        } else
            notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getApplicationContext(),
                    getPackageName())
                    .setSmallIcon(R.drawable.im_cifan)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .build()
            );

        Log.e("notifData", "show");
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is only logged; nothing here stores it or sends it anywhere.
        Log.e("From service - fcm", token);
    }
}
