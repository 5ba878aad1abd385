package com.htc.lockscreen.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;

/**
 * The quick tip the fingerprint controller starts once after an unlock when the device has a
 * fingerprint sensor but no fingerprint is in use: it tells the user about fingerprint unlock
 * and offers to set it up. "Set up" opens the system's fingerprint enrolment (the security
 * settings where that screen is missing); "Not now" just closes the tip.
 */
public class FingerprintQucikTip extends Activity implements View.OnClickListener {
    private static final String PREFIX = "FingerprintQuickTip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_quick_tip);

        View setup = findViewById(R.id.quick_tip_setup);
        if (setup != null) {
            setup.setOnClickListener(this);
        }
        View notNow = findViewById(R.id.quick_tip_not_now);
        if (notNow != null) {
            notNow.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.quick_tip_setup) {
            startFingerprintSetup();
        }
        finish();
    }

    private void startFingerprintSetup() {
        Intent enroll = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        enroll.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(enroll);
        } catch (ActivityNotFoundException e) {
            MyLog.w(PREFIX, "no enrolment screen, opening security settings: " + e);
            Intent security = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            security.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(security);
            } catch (ActivityNotFoundException e2) {
                MyLog.w(PREFIX, "no security settings: " + e2);
            }
        }
    }
}
