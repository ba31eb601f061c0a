/*
 * Collects an email address or user name and asks the backend to send a password reset. The submit
 * button and the title bar's next button share one listener, which validates the field, hides the
 * keyboard, checks the network and then calls resetPassword. Success opens the recovery-success
 * page with the lowercased address and closes this one. Failure shows a "does not exist" message
 * in place. A progress dialog, created on first use, covers the request.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bee.callback.ResetPasswordCallback;
import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.NetworkCondition;
import com.eltera.utils.UIUtils;

import java.util.Locale;

public class FForgotPasswordActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();

    private NetworkCondition mNetworkCondition;

    // controls
    private TextView mMessageView;
    private EditText mEmailField;
    private TextView mSubmitBtn;

    // dialog
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forget_pass_layout);

        mNetworkCondition = new NetworkCondition(this);

        initTitleBar();
        initComponent();

    }

    /**
     * Hides the soft keyboard when the page loses the foreground, so it does not stay open over
     * the next screen.
     */
    @Override
    public void onPause(){
        super.onPause();

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initTitleBar(){
        TextView backTxt = (TextView) findViewById(R.id.backTxt);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        TextView nextTxt = (TextView) findViewById(R.id.nextTxt);

        titleTxt.setText(R.string.sign_in_fotgot_pass);
        nextTxt.setVisibility(View.VISIBLE);
        // The next button and the in-form submit button share one listener, so both take the same
        // validation and network path.
        nextTxt.setOnClickListener(mSubmitClickListener);
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Initialize activity component.
     */
    private void initComponent(){
        mMessageView = (TextView)findViewById(R.id.forgot_pw_message);

        // init email field
        mEmailField = (EditText)findViewById(R.id.email_address);

        // init submit button
        mSubmitBtn = (TextView)findViewById(R.id.btn_submit);
        mSubmitBtn.setOnClickListener(mSubmitClickListener);

        // show keyboard
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputMgr =  (InputMethodManager) FForgotPasswordActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, 100);
    }

    /**
     * Click listener for submit button
     */
    private View.OnClickListener mSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // An invalid field shows its own alert and ends the click here; the network is checked
            // only after validation passes.
            if (isFieldDataValid()) {
                // hide keyboard
                View view = FForgotPasswordActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // if network is on
                if (mNetworkCondition.getNetworkState()) {
                    resetPassword();
                } else {
                    UIUtils.showAlertDialog(FForgotPasswordActivity.this, R.string.reg_no_internet);
                }
            }
        }
    };

    /**
     * Input containing "@" is checked only as an email address. Anything else, including an empty
     * string, must pass both the user-name format check and the length check, and each failure
     * shows its own message.
     */
    private boolean isFieldDataValid(){
        String email = mEmailField.getText().toString();
        if(email.contains("@")){
            if(!UIUtils.isEmailValid(email)){
                UIUtils.showAlertDialog( this, R.string.forgot_pwd_email_is_not_valid);
                mEmailField.requestFocus();

                return false;
            }
        }
        else {
            if (!UIUtils.isUserNameValid(email)) {
                UIUtils.showAlertDialog( this, R.string.forgot_pwd_email_is_not_valid);
                mEmailField.requestFocus();

                return false;
            }

            if (!UIUtils.isUserNameLengthValid(email)) {
                UIUtils.showAlertDialog( this, R.string.forgot_pwd_email_length_valid_message);
                mEmailField.requestFocus();

                return false;
            }
        }
        return true;
    }

    private void resetPassword(){
        showProgressDialog();
        // The address is lowercased with Locale.US so the result does not depend on the device
        // locale; the first argument is passed as null.
        TLVCommand.getInstance().resetPassword(null, mEmailField.getText().toString().toLowerCase(Locale.US), new ResetPasswordCallback() {
            @Override
            public void onSuccess(String userName, String keyStore) {
                Log.i(TAG, String.format("Reset Password Success: user name = %s", userName));
                dismissProgressDialog();
                // show recovery password email success page
                Intent intent = new Intent(
                        FForgotPasswordActivity.this,
                        FRecoveryPasswordSuccessActivity.class);
                // The success page gets the same lowercased text that was sent, read again from
                // the field.
                intent.putExtra("key_email", mEmailField.getText().toString().toLowerCase(Locale.US));

                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String userName, String userEmail, int errorCode, String message) {
                Log.e(TAG, String.format("Reset Password Failure: user email = %s, message = %s, errorCode = %s", userEmail, message, errorCode));
                dismissProgressDialog();
                // The message view is updated through runOnUiThread, so the UI change happens on
                // the main thread whichever thread delivers the failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMessageView.setText(R.string.emailNotExist);
                    }
                });
            }
        });
    }

    /**
     * show progress dialog
     */
    private void showProgressDialog() {
        // The dialog is created on first use and reused for later requests.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);
        mProgressDialog.show();
    }

    /**
     * dismiss progress dialog
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
