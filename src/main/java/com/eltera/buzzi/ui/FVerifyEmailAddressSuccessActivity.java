/*
 * Confirms that the verification email was sent, filling the shared layout with its own texts and
 * hiding both title-bar actions. Its button sets result code 300 and closes the screen, and the
 * calling verify screen answers by finishing itself.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.FontizeTextView;

/**
 * description: show the success message of sending verify email
 */
public class FVerifyEmailAddressSuccessActivity extends Activity {
	/**
	 * Used as the result code, but the caller only checks its own request code and not this value.
	 */
	public static final int FINISH = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_email_address_success_layout);
		TextView msg_1 = (TextView)findViewById(R.id.txt_msg_1);
		TextView msg_2 = (TextView)findViewById(R.id.txt_msg_2);
		Button btn = (Button)findViewById(R.id.btn_ok);
		FontizeTextView tv_title = (FontizeTextView) findViewById(R.id.titleTxt);
		tv_title.setText(R.string.verify_email_title);
		FontizeTextView tv_back = (FontizeTextView) findViewById(R.id.backTxt);
		FontizeTextView tv_next = (FontizeTextView) findViewById(R.id.nextTxt);
		tv_next.setVisibility(View.INVISIBLE);
		// With back hidden, the OK button is the only on-screen way out; the system back key still
		// closes the screen.
		tv_back.setVisibility(View.INVISIBLE);
		msg_1.setText(R.string.verify_email_resent_email_sent);
		msg_2.setText(R.string.verify_email_resent_verify_msg);
		btn.setText(R.string.btn_ok);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(FINISH);
				finish() ;
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
