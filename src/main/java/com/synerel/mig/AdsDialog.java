/*
 * Builds an ad screen from the start payload's settings in AppConfig.appModel and reports the
 * user's choice through the activity result. appModel must be set before this screen opens,
 * because onCreate reads it at once.
 */
package com.synerel.mig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.synerel.mig.models.AppSettings;

/**
 * Shows the payload's ad for another app. Install opens that app's store page and leaves with
 * RESULT_OK; close and back leave with RESULT_CANCELED.
 */
public class AdsDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_dialog);

        // Declared final so the install listener below can capture it and read the same settings
        // object.
        final AppSettings settings = AppConfig.appModel.getAppSettings();
        ((TextView) findViewById(R.id.lblTitle)).setText(settings.getAdsTitle());
        ((TextView) findViewById(R.id.lblDesc)).setText(settings.getAdsDesc());
        // The ic_fast placeholder shows until Glide has loaded the image from the payload's
        // address.
        Glide.with(this).load(settings.getAdsImg()).placeholder(R.drawable.ic_fast).into((ImageView) findViewById(R.id.imgAds));

        findViewById(R.id.btnInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getAdsTarget())));
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
