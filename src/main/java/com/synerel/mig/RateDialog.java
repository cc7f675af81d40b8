/*
 * Shows a transparent, untitled rating dialog whose star bar decides, when the finger lifts,
 * whether to ask for a review or just close. initReview asks Play for in-app review info as soon
 * as the screen is created, and the answer arrives asynchronously. A rating of four or more either
 * launches that review flow or, once a review is recorded, opens the store page. The outcome is
 * kept in shared preferences under the rateStatus and isGoogleRated keys.
 */
package com.synerel.mig;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.pixplicity.easyprefs.library.Prefs;

public class RateDialog extends AppCompatActivity {
    ReviewInfo reviewInfo;
    ReviewManager manager;
    TextView btnCancel, lblTitle;
    RatingBar rateBar;

    private void initView() {
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rateBar = findViewById(R.id.rateBar);
        // Only the release is handled. Returning false for press and move lets the bar itself
        // follow the finger and update its rating, so getRating on release reads the last
        // position.
        rateBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Math.round turns 3.5 into 4, so 3.5 stars already counts as high, while 3.0
                    // stays 3 and only marks rateStatus and closes.
                    if (Math.round(rateBar.getRating()) >= 4) {
                        Prefs.putBoolean(AppKeys.rateStatus, false);
                        if (Prefs.getBoolean(AppKeys.isGoogleRated, false)) rateUs();
                        else startReview();
                        finish();
                    } else {
                        Prefs.putBoolean(AppKeys.rateStatus, true);
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });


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
        // No review info means the request has not completed or has failed, so there is no flow.
        if (reviewInfo == null) return;
        Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
        flow.addOnCompleteListener(task -> {
            // Set whenever the flow completes, whatever the user did in it, so later high ratings
            // open the store page instead.
            Prefs.putBoolean(AppKeys.isGoogleRated, true);
        });
    }

    private void rateUs() {
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);
        // Window features must be requested before setContentView, which is why both requests come
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rate_dialog);

        initView();
        initReview();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
