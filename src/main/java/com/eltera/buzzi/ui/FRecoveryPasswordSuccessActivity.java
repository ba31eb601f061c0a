/*
 * Confirms that a password-recovery email was sent by filling a message template with the address
 * from the launching intent. It hides the back and next labels of the shared title bar, and
 * pressing OK closes the screen.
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
 * description: show that the password reset email was sent to the "key_email" address
 */
public class FRecoveryPasswordSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recovery_password_success_layout);
		TextView msg_1 = (TextView)findViewById(R.id.txt_msg_1);
		Button btn = (Button)findViewById(R.id.btn_ok);
		FontizeTextView tv_title = (FontizeTextView) findViewById(R.id.titleTxt);
		tv_title.setText(R.string.sign_in_fotgot_pass);
		FontizeTextView tv_back = (FontizeTextView) findViewById(R.id.backTxt);
		FontizeTextView tv_next = (FontizeTextView) findViewById(R.id.nextTxt);
		// INVISIBLE rather than GONE keeps the labels' space, so the title stays where the title
		// bar layout places it.
		tv_next.setVisibility(View.INVISIBLE);
		tv_back.setVisibility(View.INVISIBLE);
		msg_1.setText(String.format(getString(R.string.recovery_password_email_sent), getIntent().getStringExtra("key_email")));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes this screen; no result is set, so a caller that used
				// startActivityForResult gets RESULT_CANCELED.
				finish();
			}
		});
	}
}
