/*
 * Shows a connection-failure screen whose two buttons act differently depending on the boolean
 * "forDID" extra. When the flag is set, OK goes back to FHomeActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and closes this screen, and Try again returns RESULT_OK to the caller. When it is not set, both
 * buttons start a new FHomeActivity or FSelectDeviceActivity and leave this screen on the back
 * stack.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.eltera.buzzi.R;

public class FConnectFailedActivity extends Activity {
	private static final String TAG = "FConnectFailedActivity";
	private boolean mForDID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_connect_failed);
		
		// A missing extra reads as false, so the screen defaults to the stand-alone behavior.
		mForDID = getIntent().getBooleanExtra("forDID", false);
		
		findViews();
	}
	
	private void findViews() {
		Button okBtn, tryAgainBtn;
		
		okBtn = (Button)findViewById(R.id.ok_btn);
		tryAgainBtn = (Button)findViewById(R.id.try_again_btn);

		okBtn.setOnClickListener(mOkClickListener);
		tryAgainBtn.setOnClickListener(mTryAgainClickListener);
	}
	
	private View.OnClickListener mOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "ok btn onClick");
			
			// In the "forDID" case, the screens above FHomeActivity are cleared, including this
			// one, and finish() also removes it explicitly.
			if (mForDID) {
				startActivity(new Intent(FConnectFailedActivity.this, FHomeActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else {
				startActivity(new Intent(FConnectFailedActivity.this, FHomeActivity.class));
			}
		}
	};
	
	private View.OnClickListener mTryAgainClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(TAG, "try again btn onClick");
			if (mForDID) {
				// The empty intent carries no data, so the caller can only see that RESULT_OK was
				// returned.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				startActivity(new Intent(FConnectFailedActivity.this, FSelectDeviceActivity.class));
			}
		}
	};

}
