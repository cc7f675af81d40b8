/*
 * Builds MainActivity with a payload whose server ports this test never opens, and checks the
 * screen's jobs other than connecting by what it starts next. The rate prompt is counted in Prefs
 * across starts, so a test that calls start() several times sees that count grow. setUp resets the
 * shared state and marks the terms as shown before each test.
 */
package com.synerel.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/**
 * MainActivity's jobs beside connecting: the rate prompt, share, the address dialog, the terms and
 * leaving with back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // isFirst is set after the reset, so the terms screen doesn't open and take the first
        // started-activity slot.
        TestApp.reset(TestApp.payload(11941, 11942));
        Prefs.putString(AppKeys.isFirst, "0");
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String nextStarted(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void thirdStartOpensRateDialogUnlessRated() {
        assertNull(nextStarted(start()));
        assertNull(nextStarted(start()));
        // The third start is the first one to open RateDialog.
        assertEquals(RateDialog.class.getName(), nextStarted(start()));

        // With the count at 3 and rateStatus false, the test expects no prompt to open.
        Prefs.putInt(AppKeys.rateCount, 3);
        Prefs.putBoolean(AppKeys.rateStatus, false);
        assertNull(nextStarted(start()));
    }

    @Test
    public void cancelBeforeTheServiceIsBoundEndsTheAttempt() {
        // A null prepare result means consent is already given. The second click, which comes
        // before any service is bound, must still reset isConnecting.
        ShadowVpnService.setPrepareResult(null);
        MainActivity activity = start();
        activity.findViewById(R.id.relAction).performClick();
        activity.findViewById(R.id.relAction).performClick();
        assertFalse(activity.isConnecting);
    }

    @Test
    public void shareOffersTextNamingTheApp() {
        MainActivity activity = start();
        activity.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Checks only that the shared text contains the app name, not its exact wording.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void ipOpensDialogShowingTheStoredAddress() {
        Prefs.putString(AppKeys.privateIp, "203.0.113.7");
        MainActivity activity = start();
        activity.findViewById(R.id.imgIP).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The dialog is built from the intent MainActivity started, so it shows the address stored
        // in Prefs before the start.
        IpDialog dialog = Robolectric.buildActivity(IpDialog.class, intent).setup().get();
        assertEquals("203.0.113.7", ((TextView) dialog.findViewById(R.id.lblIp)).getText().toString());
    }

    @Test
    public void termsOpenOnTheFirstResumeOnly() {
        Prefs.putString(AppKeys.isFirst, "1");
        assertEquals(TermsDialog.class.getName(), nextStarted(start()));
        // The second start opens no terms, so the first start must have changed isFirst.
        assertNull(nextStarted(start()));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = start();
        activity.onBackPressed();
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Two presses close together finish the activity.
        assertTrue(activity.isFinishing());
    }
}
