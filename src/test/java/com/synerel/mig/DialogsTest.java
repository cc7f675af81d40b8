/*
 * Checks ReportActivity's delayed back handling and its result, that its timer stops after
 * destroy, and how RateDialog responds to star ratings. rate() sets the stars and then dispatches
 * an ACTION_UP touch on the bar, the event these tests use to make the dialog respond.
 */
package com.synerel.mig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The report screen after a connection, and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void reportIgnoresBackForFiveSecondsThenReturnsOk() {
        TestApp.reset(null);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        // Within the first five seconds, back is ignored and the screen stays.
        report.onBackPressed();
        assertFalse(report.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        report.onBackPressed();
        assertTrue(report.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        // The result intent carries result=200; a missing extra would show up as getIntExtra's
        // default of 0.
        assertEquals(200, shadowOf(report).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void reportTimerStopsWhenTheScreenIsDestroyed() {
        TestApp.reset(null);
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        TextView time = controller.get().findViewById(R.id.lblTime);
        controller.pause().stop().destroy();
        // Clears the time label after destroy; a timer still posting would write a time into it
        // again during the next two idle seconds.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", time.getText().toString());
    }

    private RateDialog rate(float stars) {
        RateDialog dialog = Robolectric.buildActivity(RateDialog.class).setup().get();
        RatingBar bar = dialog.findViewById(R.id.rateBar);
        bar.setRating(stars);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP whose down time and event time are both now, so it is a zero-length release
        // at 0,0.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        return dialog;
    }

    @Test
    public void highRatingBeforeTheReviewIsReadyClosesTheDialog() {
        // With no review flag stored, five stars only closes the dialog.
        assertTrue(rate(5).isFinishing());
    }

    @Test
    public void lowRatingIsStoredAndHighRatingOpensTheStoreOnceRated() {
        RateDialog low = rate(3);
        // Three stars stores rateStatus as true and closes the dialog.
        assertTrue(Prefs.getBoolean(AppKeys.rateStatus, false));
        assertTrue(low.isFinishing());

        // Once isGoogleRated is true, four stars clears rateStatus and opens this app's store
        // page.
        Prefs.putBoolean(AppKeys.isGoogleRated, true);
        RateDialog high = rate(4);
        assertFalse(Prefs.getBoolean(AppKeys.rateStatus, true));
        Intent store = shadowOf(high).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.synerel.mig", store.getDataString());
    }
}
