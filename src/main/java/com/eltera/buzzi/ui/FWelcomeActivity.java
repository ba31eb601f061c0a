/*
 * Routes the user at start-up. It first hands the application context to TLVCommand. It then opens
 * the home screen if the "user_guide_is_seen" preference is set, otherwise the user guide. It
 * finishes itself, so back never returns here.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.eltera.buzzi.R;
import com.eltera.cloud.TLVCommand;

/**
 * description: welcome page, opens the home page or the user guide if it has not been seen yet
 *
 */
public class FWelcomeActivity extends Activity {
	
	private final String TAG = this.getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TLVCommand.getInstance(this).setContext(getApplicationContext());
		
		setContentView(R.layout.welcome);
		
		SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
		
		Intent i = new Intent();
		if (settings.getBoolean("user_guide_is_seen", false)) {
			i.setClass(this, FHomeActivity.class);
			i.putExtra("isHome", getIntent().getBooleanExtra("isHome", false));
		} else {
			i.setClass(this, FUserGuideActivity.class);
			// The mode value is this class's simple name, FWelcomeActivity.
			i.putExtra("mode", TAG);
		}
		startActivity(i);
		finish();
	}
}
