/*
 * Shows the report after a connection: the stored country name, IP and flag, a tick animation and
 * a live elapsed-time clock. It also shows an optional native ad and a star bar that can lead to
 * an in-app review or the store page. onCreate builds the views, requests review info, starts the
 * clock and loads an interstitial that is shown as soon as it arrives. Leaving is blocked for five
 * seconds through canBack, which both the back key and the back image check. On leaving, the clock
 * is stopped and RESULT_OK is returned with a "result" extra of 200.
 */
package com.synerel.mig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.pixplicity.easyprefs.library.Prefs;

public class ReportActivity extends AppCompatActivity {
    TextView lblTime, lblLocation, lblIp;
    ImageView imgFlag;
    LottieAnimationView animationView;
    RatingBar rateBar;

    /**
     * Built on the main thread along with the activity, so the clock runnable posted to it runs
     * there and may update views.
     */
    Handler handler = new Handler();
    Runnable runnable;

    ReviewInfo reviewInfo;
    ReviewManager manager;

    /**
     * Stays false until five seconds after onCreate; until then back only shows a toast and the
     * back image does nothing.
     */
    boolean canBack = false;

    RelativeLayout relNativeBox;

    private void initView() {
        lblTime = findViewById(R.id.lblTime);

        lblLocation = findViewById(R.id.lblLocation);
        lblLocation.setText(Prefs.getString(AppKeys.prefsConnectedCountryName, "Fast Location"));

        lblIp = findViewById(R.id.lblIp);
        lblIp.setText(Prefs.getString(AppKeys.privateIp, "0.0.0.0"));

        imgFlag = findViewById(R.id.imgFlag);
        String countryCode = Prefs.getString(AppKeys.prefsConnectedCountryCode, "fast");
        // The flag is chosen from the stored country code; the placeholder shows until the image
        // loads.
        Glide.with(this).load(AppConfig.getFlagByCode(countryCode)).placeholder(R.drawable.ic_fast).into(imgFlag);

        animationView = findViewById(R.id.animationView);
        animationView.setAnimation(R.raw.tick);
        animationView.playAnimation();

        rateBar = findViewById(R.id.rateBar);
        // Every non-release event marks rateStatus true and returns false, which lets the bar
        // follow the finger. So a touch ending at two stars leaves rateStatus true from the press,
        // while a release at four or more sets it back to false and asks for a review.
        rateBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Math.round(rateBar.getRating()) >= 4) {
                        Prefs.putBoolean(AppKeys.rateStatus, false);
                        if (Prefs.getBoolean(AppKeys.isGoogleRated, false)) rateUs();
                        else startReview();
                    }
                    return true;
                } else {
                    Prefs.putBoolean(AppKeys.rateStatus, true);
                    return false;
                }
            }
        });

        // Hidden until the five-second delay in onCreate shows it.
        findViewById(R.id.imgBack).setVisibility(View.GONE);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canBack) {
                    handler.removeCallbacks(runnable);
                    Intent intent = new Intent();
                    // Gives the same result as the back key: RESULT_OK with "result" set to 200.
                    intent.putExtra("result", 200);
                    setResult(RESULT_OK, intent);
                    overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                    finish();
                }
            }
        });

        relNativeBox = findViewById(R.id.relNativeBox);
        // The template is filled only when a native ad was already loaded and flagged in
        // AppConfig; otherwise the box is hidden.
        if (AppConfig.isNativeLoaded) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(null).build();
            TemplateView template = findViewById(R.id.my_template);
            template.setStyles(styles);
            template.setNativeAd(AppConfig.nativeAd);
            relNativeBox.setVisibility(View.VISIBLE);
        } else relNativeBox.setVisibility(View.GONE);
    }

    private void startDuration() {
        try {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The handler already runs this on the main thread, so runOnUiThread executes
                    // the body at once. The first tick comes one second after startDuration.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The connection start is stored as a string of epoch milliseconds and
                            // is parsed again on every tick.
                            long timeStamp = Long.parseLong(Prefs.getString(AppKeys.timeStamp, "0"));
                            long currentTimestamp = System.currentTimeMillis();

                            long duration = currentTimestamp - timeStamp;

                            // Example: duration = 3,725,000 ms gives 1 h, 2 min, 5 s, shown as
                            // "01:02:05". Hours wrap at 24, so 25 h shows "01".
                            int hours = (int) (duration / (1000 * 60 * 60) % 24);
                            int minutes = (int) (duration / (1000 * 60) % 60);
                            int seconds = (int) (duration / 1000) % 60;

                            String strhour = String.valueOf(hours), strmin = String.valueOf(minutes), strsecs = String.valueOf(seconds);

                            StringBuilder durationBuilder = new StringBuilder();
                            // After the modulos, hours are at most 23 and minutes and seconds at
                            // most 59, so one leading zero is enough; 5 becomes "05".
                            if (strhour.length() == 1) strhour = "0" + strhour;

                            if (strmin.length() == 1) strmin = "0" + strmin;

                            if (strsecs.length() == 1) strsecs = "0" + strsecs;

                            durationBuilder.append(strhour).append(":").append(strmin).append(":").append(strsecs);

                            lblTime.setText(durationBuilder.toString());
                            // The task reschedules itself every second. It stops when
                            // removeCallbacks runs on leaving via back or on destroy.
                            handler.postDelayed(runnable, 1000);
                        }
                    });
                }
            };
            handler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReview() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                Log.e("in-app-review", task.getException().getMessage());
            }
        });
    }

    private void startReview() {
        try {
            // Any exception thrown while launching is caught and dropped, so it never leaves the
            // touch listener.
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                Prefs.putBoolean(AppKeys.isGoogleRated, true);
            });
        } catch (Exception e) {

        }
    }

    private void rateUs() {
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        initView();
        initReview();
        startDuration();

        AppConfig.showToast(getApplicationContext(), "Please wait...");
        // After 5000 ms the screen may be left: canBack turns true, the back image appears and the
        // progress bar is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canBack = true;
                findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }, 5000);

        loadAfterConnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        // Before the delay has passed, back only repeats the waiting toast and the screen stays.
        if (canBack) {
            handler.removeCallbacks(runnable);
            Intent intent = new Intent();
            intent.putExtra("result", 200);
            // The result is set before super finishes the activity, which sends it.
            setResult(RESULT_OK, intent);
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
            finish();
        } else AppConfig.showToast(getApplicationContext(), "Please wait...");
    }

    //load after connect

    private void loadAfterConnect() {
        String defAfterConnect = AppConfig.fullAfterConnect;
        // Uses the stored fullAfterConnect preference as the ad unit when admobStatus is "1", and
        // AppConfig.fullAfterConnect otherwise.
        InterstitialAd.load(this, Prefs.getString(AppKeys.admobStatus, "0").equals("1") ? Prefs.getString(AppKeys.fullAfterConnect, "") : defAfterConnect, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e(AppConfig.vpnStatusTag, "onAdFailedToLoad: " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                // The ad is shown the moment it loads. A load failure is only logged, and the
                // report stays on screen.
                AppConfig.isAfterConnectLoaded = true;

                interstitialAd.show(ReportActivity.this);

            }
        });
    }
}
