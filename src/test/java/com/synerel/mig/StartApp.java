/*
 * Boots the launcher activity under Robolectric against a stub server child process and prints
 * what ends up in front. The server is started first and destroyed in the finally block even when
 * a step throws. In between, the splash's background work is awaited, delayed main-thread posts
 * are run, and any activity the splash started is built by hand.
 */
package com.synerel.mig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric (not a test; the README's start command runs it): with
 * stubs/StubServer.java serving stubs/start.json, it opens the launcher activity as a user does,
 * lets the splash sync and route, and prints the activity in front and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The stub answers 403 unless the request carries ApiConfig's answer value under the
        // header named by its question value.
        Process server = TestApp.startServer(Paths.get("stubs/start.json"), ApiConfig.getData(ApiConfig.Route.answer));
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.synerel.mig");
            Activity splash = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
            // Ends on either outcome: a filled appModel or the visible retry layout.
            TestApp.waitFor(() -> AppConfig.appModel != null || splash.findViewById(R.id.relTry).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            // Robolectric only records started intents, so the next activity has to be built from
            // this one; null means the splash started none.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity front = next == null ? splash
                    : Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            System.out.println("In front: " + front.getClass().getSimpleName());
            print(front.getWindow().getDecorView());
        } finally {
            server.destroy();
        }
    }

    /**
     * isShown needs every ancestor visible too, so texts inside hidden layouts are skipped.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
