/*
 * Shows the password recovery failed screen; it only sets its layout.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.os.Bundle;

import com.eltera.buzzi.R;

public class FRecoveryPasswordFailedActivity extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_password_failed_layout);
    }
}
