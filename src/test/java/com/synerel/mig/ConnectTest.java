/*
 * Drives MainActivity's connect button under Robolectric, with an OpenVPN service built in-process
 * and bound by hand, and local TCP sockets as the servers the payload lists. Each test builds a
 * payload whose two servers point at the listening port or at a closed one, opens MainActivity
 * with it, taps relAction, then steps the looper and the started services forward. Robolectric
 * only records started services, so runStartedServices hands each queued intent to the service's
 * onStartCommand. setUp must run before open, and tearDown pauses the activity before destroying
 * the service.
 */
package com.synerel.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pixplicity.easyprefs.library.Prefs;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * MainActivity's connect button through the OpenVPN stand-in, with local TCP listeners as servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private Application app;
    private OpenVPNService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Stays open for the whole test, so a server given its port accepts connections.
     */
    private ServerSocket listening;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host's part: hand the service's binder to bindService, run each started service.
        Intent bind = new Intent(app, OpenVPNService.class).setAction("de.blinkt.openvpn.START_SERVICE");
        // One instance serves both the bind and every start, so all intents reach the same
        // service.
        service = Robolectric.buildService(OpenVPNService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(bind));
        // Port 0 lets the system pick a free port.
        listening = new ServerSocket(0);
        ShadowVpnService.setPrepareResult(null); // the user's VPN consent, given before
    }

    @After
    public void tearDown() throws Exception {
        controller.pause();
        service.onDestroy();
        listening.close();
    }

    private void open(String payload) {
        TestApp.reset(payload);
        // Marks the terms as already shown, so TermsDialog doesn't open on resume and take the
        // next started-activity slot.
        Prefs.putString(AppKeys.isFirst, "0");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the posts queued during setup, so the screen has settled before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices(); // Robolectric lists the bindService intent too
    }

    /**
     * Binds a free port and closes it on return, so the number names a port with nothing listening
     * and connections to it are refused.
     */
    private int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.lblStatus)).getText().toString();
    }

    private void tap() {
        activity.findViewById(R.id.relAction).performClick();
    }

    /**
     * Returns whether any intent was waiting, which lets a test assert that a tap did or did not
     * start the service.
     */
    private boolean runStartedServices() {
        boolean started = false;
        Intent intent;
        // Drains the whole queue, so no intent is left over for a later call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
            started = true;
        }
        return started;
    }

    private void passCheck() throws Exception {
        // Moves the main looper 12 seconds ahead, then runs any service start that queued. The
        // tests call this once for each server that doesn't answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        runStartedServices();
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification; the tests expect its text to go from Connected to
        // Disconnected, so it is updated rather than posted anew.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void connectsReportsTimesAndDisconnectsOnConfirmation() throws Exception {
        open(TestApp.payload(listening.getLocalPort(), closedPort()));
        // A non-null prepare result means VPN consent is still needed, so the tap must ask for it
        // before starting the service.
        ShadowVpnService.setPrepareResult(new Intent());
        tap();
        assertEquals("Connecting...", status());
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // 131 is the request code the test expects for the consent screen.
        assertEquals(131, consent.requestCode);
        // From here consent counts as given, and the granted result then starts the service.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(runStartedServices());
        TestApp.waitFor(() -> status().equals("Connected"));

        // Reaching Connected opens ReportActivity for a result under request code 161.
        ShadowActivity.IntentForResult report = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ReportActivity.class.getName(), report.intent.getComponent().getClassName());
        assertEquals(161, report.requestCode);
        assertEquals("1", Prefs.getString(AppKeys.vpnStatus, "0"));
        assertEquals("Connected", notificationText());
        // After two seconds the elapsed time starts with 00:00:. Only that prefix is checked, so
        // small timing differences don't fail the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) activity.findViewById(R.id.lblTime)).getText().toString().startsWith("00:00:"));

        // A tap while connected asks for confirmation through DisconnectDialog instead of
        // disconnecting at once.
        tap();
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DisconnectDialog.class.getName(), confirm.intent.getComponent().getClassName());
        assertEquals(141, confirm.requestCode);
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        assertEquals("Disconnected", status());
        assertEquals("0", Prefs.getString(AppKeys.vpnStatus, "1"));
        assertEquals("Disconnected", notificationText());
    }

    @Test
    public void tunnelDroppingAfterConnectShowsDisconnected() throws Exception {
        open(TestApp.payload(listening.getLocalPort(), closedPort()));
        tap();
        runStartedServices();
        TestApp.waitFor(() -> status().equals("Connected"));
        // Reports the tunnel as not connected through VpnStatus without any tap, so the screen
        // must follow the status reported there.
        VpnStatus.updateStateString("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        TestApp.waitFor(() -> status().equals("Disconnected"));
    }

    @Test
    public void failedServerListFetchKeepsTheListAndConnects() throws Exception {
        // The test expects a count of 0 to still let the connection start from the servers already
        // in the payload.
        open(TestApp.payload(listening.getLocalPort(), closedPort()).replace("\"count\": 2", "\"count\": 0"));
        tap();
        // Here the service start arrives some time after the tap, so the test waits for it before
        // running it.
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runStartedServices();
        TestApp.waitFor(() -> status().equals("Connected"));
    }

    @Test
    public void checkMovesToTheNextServerWhenTheFirstDoesNotAnswer() throws Exception {
        // The first server's port is closed and the second one listens, so only moving on to the
        // next server can reach Connected.
        open(TestApp.payload(closedPort(), listening.getLocalPort()));
        tap();
        runStartedServices();
        passCheck();
        TestApp.waitFor(() -> status().equals("Connected"));
    }

    @Test
    public void noServerAnsweringEndsInTryAgain() throws Exception {
        open(TestApp.payload(closedPort(), closedPort()));
        tap();
        runStartedServices();
        passCheck();
        // Two checks, one per server, and both are refused.
        passCheck();
        TestApp.waitFor(() -> status().equals("Try again !"));

        // From Try again, a tap starts a new attempt, and a second tap cancels it back to
        // Disconnected.
        tap();
        runStartedServices();
        tap();
        assertEquals("Disconnected", status());
    }

    @Test
    public void tapWhileConnectingCancelsAndNothingConnectsLater() throws Exception {
        open(TestApp.payload(closedPort(), listening.getLocalPort()));
        tap();
        runStartedServices();
        // Tapping while the check is pending cancels it. The 30 idle seconds that follow confirm
        // that no delayed step restarts the service.
        tap();
        assertEquals("Disconnected", status());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(runStartedServices());
        assertEquals("Disconnected", status());
    }

    @Test
    public void configWithoutRemoteDoesNotConnect() throws Exception {
        // Commenting out the remote line leaves a config with no server. This must neither start
        // the service nor ask for consent, and the activity stays open.
        open(TestApp.payload(closedPort(), closedPort()).replace("remote localhost", "#remote localhost"));
        tap();
        assertFalse(runStartedServices());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadedBeforeConnectAdShowsOnFirstTapAndSecondTapConnects() throws Exception {
        open(TestApp.payload(listening.getLocalPort(), closedPort()));
        // Marks a before-connect ad as ready, so the first tap shows it instead of connecting.
        AppConfig.isBeforeLoaded = true;
        AppConfig.beforeInterstitial = new InterstitialAd();
        tap();
        assertTrue(AppConfig.isBeforeShown);
        assertFalse(runStartedServices());
        // With isBeforeShown set, this tap connects.
        tap();
        assertEquals("Connecting...", status());
        assertTrue(runStartedServices());
    }
}
