/*
 * Runs SplashActivity against a server process started by TestApp.startServer, which serves
 * whatever payload file the test last wrote. The server starts once and is kept for the whole
 * class, while each test rewrites the file through serve(), so the payload can change without a
 * restart. Once the payload parses, AppConfig.appModel is set, and the splash waits eight seconds
 * before routing; tests wait for the first and step the looper for the second.
 */
package com.synerel.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * SplashActivity against stubs/StubServer.java: the sync, the routing after it, the start extras
 * and the address lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Static, so one temp file lives across all tests; it is created on the first setUp only.
     */
    private static Path payloadFile;
    /**
     * Shared by all tests; it is stopped after the class, or earlier by a test that needs a
     * different server.
     */
    private static Process server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset(null);
        if (payloadFile == null) payloadFile = Files.createTempFile("start", ".json");
        serve(TestApp.payload(11941, 11942));
        if (server == null) {
            // The second argument is the answer route's value from the resources. A server given a
            // different value refuses the app's request, as refusedRequestAndBadPayloadShowRetry
            // shows.
            server = TestApp.startServer(payloadFile, ApiConfig.getData(ApiConfig.Route.answer));
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
        // Set back to null so the next setUp starts a new server.
        server = null;
    }

    private void serve(String payload) throws Exception {
        Files.write(payloadFile, payload.getBytes(StandardCharsets.UTF_8));
    }

    private SplashActivity open(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private boolean retryShown(SplashActivity splash) {
        // relTry is the retry view the splash shows when the sync fails or there is no network.
        return splash.findViewById(R.id.relTry).getVisibility() == View.VISIBLE;
    }

    /** Waits for the sync to be parsed, then lets the 8 s routing delay pass. */
    private void syncAndRoute() throws Exception {
        TestApp.waitFor(() -> AppConfig.appModel != null);
        // The sync only sets appModel; routing to the next screen waits for these 8 seconds of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
    }

    private Intent nextStarted(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void validPayloadRoutesToMainShowingTheFirstLocation() throws Exception {
        SplashActivity splash = open(null);
        syncAndRoute();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("Local One", ((TextView) activity.findViewById(R.id.lblLocation)).getText().toString());
    }

    @Test
    public void leavingBeforeTheRoutingDelayOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        TestApp.waitFor(() -> AppConfig.appModel != null);
        // Destroying the splash before the delay has run must cancel the pending route.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void admobStatusStoresThePayloadAdIds() throws Exception {
        // Turns admob_status on in the payload, so the splash stores the payload's ad ids in
        // Prefs.
        serve(TestApp.payload(11941, 11942).replace("\"admob_status\": false", "\"admob_status\": true"));
        open(null);
        TestApp.waitFor(() -> AppConfig.appModel != null);
        assertEquals("1", Prefs.getString(AppKeys.admobStatus, "0"));
        assertEquals("sample-app-id", Prefs.getString(AppKeys.admobId, ""));
        assertEquals("sample-native-home", Prefs.getString(AppKeys.nativeId, ""));
        assertEquals("sample-full-after-splash", Prefs.getString(AppKeys.fullSplash, ""));
        assertEquals("sample-full-before-connect", Prefs.getString(AppKeys.fullBeforeConnect, ""));
        assertEquals("sample-full-after-connect", Prefs.getString(AppKeys.fullAfterConnect, ""));
    }

    @Test
    public void newerVersionOffersUpdateAndLaterGoesOn() throws Exception {
        // A version_code one above AppConfig.versionCode, for example 2 against 1, opens
        // UpdateDialog.
        serve(TestApp.payload(11941, 11942).replace("\"version_code\": 1", "\"version_code\": " + (AppConfig.versionCode + 1)));
        SplashActivity splash = open(null);
        syncAndRoute();
        ShadowActivity.IntentForResult update = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(UpdateDialog.class.getName(), update.intent.getComponent().getClassName());
        assertEquals(101, update.requestCode);
        // RESULT_CANCELED, as from later or back, lets the splash go on to MainActivity.
        shadowOf(splash).receiveResult(update.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void adsForAnUninstalledAppOpenAdsDialog() throws Exception {
        // The ad targets a package that isn't installed, which the test expects to open AdsDialog
        // under request code 102.
        serve(TestApp.payload(11941, 11942).replace("\"ads_status\": false", "\"ads_status\": true")
                .replace("\"ads_target\": \"\"", "\"ads_target\": \"com.example.notinstalled\""));
        SplashActivity splash = open(null);
        syncAndRoute();
        ShadowActivity.IntentForResult ads = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(AdsDialog.class.getName(), ads.intent.getComponent().getClassName());
        assertEquals(102, ads.requestCode);
    }

    @Test
    public void refusedRequestAndBadPayloadShowRetry() throws Exception {
        stopServer();
        // A server holding another value refuses the request, and the splash shows retry.
        server = TestApp.startServer(payloadFile, "another-value");
        SplashActivity refused = open(null);
        TestApp.waitFor(() -> retryShown(refused));
        stopServer();

        // Calling setUp again starts the normal server and restores the payload for the second
        // case.
        setUp();
        // admob_status given as a number where a boolean is expected fails parsing, which also
        // shows retry.
        serve(TestApp.payload(11941, 11942).replace("\"admob_status\": false", "\"admob_status\": 1"));
        SplashActivity bad = open(null);
        TestApp.waitFor(() -> retryShown(bad));
    }

    @Test
    public void offlineShowsRetryAndRetryWhenOnlineSyncs() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the splash shows retry at once without making a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = open(null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.relTry).getVisibility());

        // Restoring the saved network info and clicking retry runs the sync normally.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        splash.findViewById(R.id.relTry).performClick();
        syncAndRoute();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void startExtrasOpenMarketOrWebAndOtherSchemesSync() throws Exception {
        // An open_market extra opens the store page for the data package straight away, without
        // waiting for the sync.
        Intent market = nextStarted(open(new Intent().putExtra("action", "open_market").putExtra("data", "com.example.app")));
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());

        Intent web = nextStarted(open(new Intent().putExtra("action", "open_web").putExtra("data", "https://example.com/page")));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/page", web.getDataString());

        // An ftp address opens nothing; the splash syncs just as it would with no extras.
        open(new Intent().putExtra("action", "open_web").putExtra("data", "ftp://example.com/file"));
        TestApp.waitFor(() -> AppConfig.appModel != null);
    }

    @Test
    public void addressLookupStoresTheQueriedAddress() throws Exception {
        open(null);
        TestApp.waitFor(() -> "127.0.0.1".equals(Prefs.getString(AppKeys.privateIp, "")));
    }
}
