/*
 * A confirmation screen whose only output is its activity result; it keeps no state and reads
 * nothing.
 */
package com.synerel.mig;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks before disconnecting. Yes leaves with RESULT_OK, on which MainActivity stops the VPN; no
 * and back leave with RESULT_CANCELED.
 */
public class DisconnectDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disconnect_dialog);

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finish so it reaches the caller's onActivityResult. The
                // no button relies on the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
