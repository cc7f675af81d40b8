/*
 * Feeds OurFirebase messages the way FCM delivers them: a data bundle whose json key holds the
 * whole message. It then reads back what NotificationManager received. message() builds that json
 * with title, content, action and data fields, and each case checks the notification's text and
 * the intent a tap on it would send.
 */
package com.synerel.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages as FCM hands them to OurFirebase.
 */
@RunWith(RobolectricTestRunner.class)
public class OurFirebaseTest {
    private OurFirebase service;
    private NotificationManager manager;

    @Before
    public void setUp() {
        service = Robolectric.buildService(OurFirebase.class).create().get();
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void receive(String json) {
        Bundle data = new Bundle();
        // A null json leaves the bundle without the key, giving a message with no payload.
        if (json != null) data.putString("json", json);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private String message(String action, String data) {
        // Values are pasted in unescaped, so they must not contain quotes or backslashes.
        return "{\"title\":\"Title\",\"content\":\"Content\",\"action\":\"" + action + "\",\"data\":\"" + data + "\"}";
    }

    private Notification posted() {
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void marketAndAppMessagesPostNotificationsOpeningTheirTarget() {
        receive(message("open_market", "com.example.app"));
        assertEquals("Title", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content", posted().extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped by the pending intent, which is what a tap
        // would launch.
        Intent market = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());

        // open_app ignores data and targets SplashActivity.
        receive(message("open_app", ""));
        Intent app = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), app.getComponent().getClassName());
    }

    @Test
    public void linkAndMessagesWithoutJsonPostNothing() {
        receive(message("link", "https://example.com"));
        receive(null);
        // Malformed json must post nothing, just like a link action or a missing json key.
        receive("{not json");
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
