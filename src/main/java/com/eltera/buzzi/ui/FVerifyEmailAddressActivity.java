/*
 * Shows the email address passed in the "key_email" extra and, when the button is pressed, asks
 * the cloud service to send a verification email to it. A network check gates the request. While
 * the request runs a progress dialog is shown, and each of the three listener outcomes dismisses
 * that dialog first. Success opens the confirmation screen for a result, and any result from that
 * screen closes this one, so both leave the back stack together. If the address is already
 * validated or the request fails, an alert is shown instead.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.OkhttpServiceManager;
import com.eltera.utils.NetworkCondition;
import com.eltera.utils.UIUtils;

import java.util.Locale;

/**
 * description: send verify email
 */
public class FVerifyEmailAddressActivity extends Activity {
	/**
	 * Request code for the confirmation screen; onActivityResult matches on this request code, not
	 * on the result code.
	 */
	public static final int FINISH = 300;
	private static final String TAG = "FVerifyEmailAddressActivity";
	private String mEmailAddress;
	private ProgressDialog mProgressDialog;
	private NetworkCondition mNetworkCondition;
	
	/**
	 * Shared by both error alerts; the positive button only closes the alert, which leaves this
	 * screen open so the user can press the button again.
	 */
	private DialogInterface.OnClickListener mResendEmailFailDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){
				dialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_email_address_layout);
		getBundle();
		mNetworkCondition = new NetworkCondition(FVerifyEmailAddressActivity.this);
		TextView msg_2 = (TextView)findViewById(R.id.txt_msg_2);
		Button btn = (Button)findViewById(R.id.btn_ok);
		FontizeTextView tv_title = (FontizeTextView) findViewById(R.id.titleTxt);
		tv_title.setText(R.string.verify_email_title);
		FontizeTextView tv_back = (FontizeTextView) findViewById(R.id.backTxt);
		FontizeTextView tv_next = (FontizeTextView) findViewById(R.id.nextTxt);
		tv_next.setVisibility(View.INVISIBLE);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
		msg_2.setText(mEmailAddress);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNetworkCondition.getNetworkState()) {
					showProgressDialog();
					okhttpServiceManager.requestEmailValidation(mEmailAddress.toLowerCase(Locale.US),new OkhttpServiceManager.OnRequestEmailValidationListener() {
						@Override
						public void onRequestEmailSuccess() {
			                dismissProgressDialog();
			                Intent intent = new Intent(getApplicationContext(), FVerifyEmailAddressSuccessActivity.class);
							startActivityForResult(intent, FINISH);
						}

						@Override
						public void onEmailAlreadyValidtion() {
							dismissProgressDialog();
							String msg = getResources().getString(R.string.sign_in_resend_email_already_validated);
							UIUtils.showAlertDialog(FVerifyEmailAddressActivity.this, msg,mResendEmailFailDialogListener);
						}

						@Override
						public void onFailure() {
							dismissProgressDialog();
							String msg = getResources().getString(R.string.sign_in_resend_email_fail);
							UIUtils.showAlertDialog(FVerifyEmailAddressActivity.this, msg, mResendEmailFailDialogListener);
						}
					});
				} else {
					// When the network check fails, no request is made and no progress dialog is
					// shown.
					UIUtils.showAlertDialog(FVerifyEmailAddressActivity.this, R.string.reg_no_internet);
				}
			}
		});
	}
	
	private void getBundle() {
		mEmailAddress = getIntent().getStringExtra("key_email");
	}
	
	/**
	 * Creates the dialog on the first call and reuses it for later attempts.
	 */
	private void showProgressDialog() {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whenever the confirmation screen returns, whatever result code it sets,
		// including when that screen is closed with the system back key.
		switch (requestCode) {
		case FINISH:
			finish() ;
			break;
		
		default:
			break;
		}
	}
}
