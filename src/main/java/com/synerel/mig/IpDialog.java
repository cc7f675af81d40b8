/*
 * Reads the address and flag code last stored in Prefs and displays them. It looks nothing up
 * itself, so it shows whatever was stored most recently.
 */
package com.synerel.mig;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Shows the stored address and the flag of its country.
 */
public class IpDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_dialog);

        ((TextView) findViewById(R.id.lblIp)).setText(Prefs.getString(AppKeys.privateIp, "0.0.0.0"));
        // With no stored flag code, the default "fast" is passed to getFlagByCode, and the ic_fast
        // placeholder shows while the image loads.
        Glide.with(this).load(AppConfig.getFlagByCode(Prefs.getString(AppKeys.privateFlag, "fast"))).placeholder(R.drawable.ic_fast).into((ImageView) findViewById(R.id.imgFlag));

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
