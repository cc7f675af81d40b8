/*
 * Offers the update and reports the choice through the activity result, which the splash test
 * reads under request code 101.
 */
package com.synerel.mig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Offers the update. Update opens this app's store page and leaves with RESULT_OK, so the splash
 * stays; later and back leave with RESULT_CANCELED and the splash goes on.
 */
public class UpdateDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_dialog);

        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btnLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves with the default RESULT_CANCELED; the splash test shows that this result
                // lets the splash go on to MainActivity.
                finish();
            }
        });
    }
}
