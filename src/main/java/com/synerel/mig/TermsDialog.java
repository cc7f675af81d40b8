/*
 * Displays the terms and lets the user open the privacy page from the start payload. Accepting
 * only closes the screen, sets no result and writes no preference.
 */
package com.synerel.mig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The terms, shown on the first start, with a link to the payload's privacy page.
 */
public class TermsDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_dialog);

        findViewById(R.id.lblPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads appModel at click time, so the payload must already be loaded. The privacy
                // address opens in whichever app handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.appModel.getAppSettings().getPrivacyUrl())));
            }
        });
        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
