/*
 * Runs the email sign-up screen. One shared TextWatcher on the name, email, password and
 * confirmation fields turns the submit control on once all four hold text, and puts a check icon
 * on the confirmation when the passwords match. Both the title-bar next control and the submit
 * control check connectivity, show a progress dialog and call doRegister. doRegister validates the
 * fields in a fixed order, then asks TLVCommand to register by email; on success it sends an
 * analytics event and opens FRegisterSuccessActivity for a result, which onActivityResult passes
 * back to this screen's caller. Two underlined links open web pages, guarded by a flag that
 * onResume resets.
 */
package com.eltera.buzzi.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bee.callback.RegistrationCallback;
import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.GAActivity;
import com.eltera.utils.NetworkCondition;
import com.eltera.utils.ScreenName;
import com.eltera.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FRegisterActivity extends GAActivity {

    private final String TAG = getClass().getSimpleName();
    private TextView mRegisterBtn;
    private TextView mNextTxtBtn;
    private EditText mNameField, mEmailField, mPwField, mPwConfirmField;
    private ProgressDialog mProgressDialog;
    private NetworkCondition mNetworkCondition;
    /**
     * Set by the text watcher only while a password field has focus; isFieldDataValid reads it as
     * its last check instead of comparing the fields again.
     */
    private boolean mIsPwdConfirmed;
    /**
     * Tracks whether the submit control is currently disabled. It starts true to match the
     * setEnabled(false) in initComponent, so the watcher calls setEnabled only when the state
     * flips, not on every keystroke.
     */
    private boolean mIsEmpty = true;
    /**
     * Allows one link launch per resume: onResume sets it true and whichever link is tapped first
     * clears it, so further taps before leaving the screen only log.
     */
    private boolean isEnableLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

        mNetworkCondition = new NetworkCondition(this);

        initTitleBar();
        initComponent();
    }

    @Override
    public void onResume() {
        super.onResume();
        isEnableLaunch = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard using the focused view's window token when leaving the screen;
        // with no focused view there is no token and nothing is done.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void initTitleBar() {
        TextView backTxt = (TextView) findViewById(R.id.backTxt);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        mNextTxtBtn = (TextView) findViewById(R.id.nextTxt);

        titleTxt.setText(R.string.sign_in_create_acc);
        mNextTxtBtn.setVisibility(View.VISIBLE);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Gives the title bar a second submit path with the same behaviour as the submit control
        // below.
        mNextTxtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNetworkCondition.getNetworkState()) {
                    showProgressDialog();

                    // doRegister dismisses the dialog again when validation fails, so the alert
                    // from isFieldDataValid is left on screen.
                    doRegister();
                } else {
                    UIUtils.showAlertDialog(FRegisterActivity.this,
                            R.string.reg_no_internet);
                }
            }
        });
    }

    private void initComponent() {
        mNameField = (EditText) findViewById(R.id.user_name);
        mNameField.addTextChangedListener(mTextWatcher);
        mNameField.requestFocus();

        // The 100 ms delay lets the name field take focus before the keyboard is forced open;
        // SHOW_FORCED keeps it up until it is hidden explicitly, as onPause does.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }, 100);

        mEmailField = (EditText) findViewById(R.id.email);
        mEmailField.addTextChangedListener(mTextWatcher);

        mPwField = (EditText) findViewById(R.id.password);
        mPwField.addTextChangedListener(mTextWatcher);

        mPwConfirmField = (EditText) findViewById(R.id.password_confirm);
        // Clears any drawable set in the layout so the match icon starts hidden until the watcher
        // adds it.
        mPwConfirmField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
        mPwConfirmField.addTextChangedListener(mTextWatcher);

        TextView mTermService = (TextView) findViewById(R.id.txt_privacy_content2);
        // Pads the text with one space on each side and underlines only the inner part. Example: a
        // five-letter word becomes a string of length 7, and the span from 1 to 6 covers just the
        // word.
        SpannableString termServiceString = new SpannableString(" "
                + getResources().getString(R.string.reg_privacy_content2) + " ");
        termServiceString.setSpan(new UnderlineSpan(), 1,
                termServiceString.length() - 1, 0);
        mTermService.setText(termServiceString);
        mTermService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag stops a second tap from opening the page twice before this screen
                // pauses and resumes.
                if (isEnableLaunch) {
                    isEnableLaunch = false;

                    Uri uri = Uri
                            .parse("http://www.vendor.example/terms-of-service/");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else {
                    Log.d(TAG, "Now is disable launch activity, cause by [PrivatePolicy] already opened!");
                }
            }
        });

        TextView mPrivatePolicy = (TextView) findViewById(R.id.txt_privacy_content4);
        SpannableString privatePolicyString = new SpannableString(" "
                + getResources().getString(R.string.reg_privacy_content4) + " ");
        privatePolicyString.setSpan(new UnderlineSpan(), 1,
                privatePolicyString.length() - 1, 0);
        mPrivatePolicy.setText(privatePolicyString);
        mPrivatePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnableLaunch) {
                    isEnableLaunch = false;

                    Uri uri = Uri
                            .parse("http://www.vendor.example/privacy-policy/");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } else {
                    Log.d(TAG, "Now is disable launch activity, cause by [TermService] already opened!");
                }
            }
        });

        mRegisterBtn = (TextView) findViewById(R.id.btn_submit);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNetworkCondition.getNetworkState()) {
                    showProgressDialog();

                    doRegister();
                } else {
                    UIUtils.showAlertDialog(FRegisterActivity.this,
                            R.string.reg_no_internet);
                }
            }
        });
        // Starts disabled; the text watcher enables it once every field is non-empty.
        mRegisterBtn.setEnabled(false);
    }

    /**
     * Shared by all four fields, so any edit checks both the password match and whether every
     * field is filled.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The match is only recomputed while a password field has focus, so editing name or
            // email leaves mIsPwdConfirmed unchanged. Example: password abc1 and confirmation abc1
            // show the check icon; deleting the last character of the confirmation removes it and
            // clears the flag.
            if (mPwField.isFocused() || mPwConfirmField.isFocused()) {
                // An empty password never counts as confirmed, even though two empty fields would
                // compare equal.
                if ((mPwField.length() != 0)
                        && mPwField.getText().toString()
                        .equals(mPwConfirmField.getText().toString())) {
                    Drawable confirmPwCheckBox = getResources().getDrawable(
                            R.drawable.ico_checkbox);
                    mPwConfirmField.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, confirmPwCheckBox, null);
                    mIsPwdConfirmed = true;
                } else {
                    mPwConfirmField.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, null, null);
                    mIsPwdConfirmed = false;
                }
            }

            // Any empty field disables submit. The mIsEmpty guard calls setEnabled only on a
            // change between some-empty and all-filled.
            if ((mNameField.length() == 0)
                    || (mEmailField.length() == 0)
                    || (mPwField.length() == 0)
                    || (mPwConfirmField.length() == 0)) {
                if (mIsEmpty == false) {
                    mRegisterBtn.setEnabled(false);
                    mIsEmpty = true;
                }
            } else {
                if (mIsEmpty) {
                    mRegisterBtn.setEnabled(true);
                    mIsEmpty = false;
                }
            }
        }
    };

    /**
     * Called after the click handler has shown the progress dialog. If validation fails it only
     * dismisses the dialog; otherwise it sends the name, password and email, in that argument
     * order, and the callback decides what follows.
     */
    private void doRegister() {
        if (isFieldDataValid()) {
            showProgressDialog();
            TLVCommand.getInstance().userRegistrationByEmail(
                    mNameField.getText().toString(),
                    mPwField.getText().toString(),
                    mEmailField.getText().toString(),
                    new RegistrationCallback() {
                        @Override
                        public void onSuccess(String userName, String keyStore) {
                            // The fields are read again at callback time rather than using the
                            // returned userName, so the event and extras carry what the fields
                            // hold then.
                            Log.i(TAG, String.format(
                                    "Registration Success: user name = %s",
                                    userName));
                            dismissProgressDialog();

                            // A JSONException only skips the analytics event; the move to the
                            // success screen below still happens.
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("account", mNameField.getText().toString());
                                jsonObject.put("email", mEmailField.getText().toString());

                                Log.d(TAG, "doRegister() GA json: " + jsonObject.toString());
                                sendEvent(ScreenName.getName(TAG), "RegisterAccount", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The password goes in the extras so the success screen can store
                            // login data. FINISH is the request code that onActivityResult checks
                            // for RESULT_OK.
                            Intent intent = new Intent(getApplicationContext(), FRegisterSuccessActivity.class);
                            intent.putExtra(FRegisterSuccessActivity.ACCOUNT, mNameField.getText().toString());
                            intent.putExtra(FRegisterSuccessActivity.EMAIL, mEmailField.getText().toString());
                            intent.putExtra(FRegisterSuccessActivity.PASSWORD, mPwField.getText().toString());

                            startActivityForResult(intent, FRegisterSuccessActivity.FINISH);
                        }

                        @Override
                        public void onFailure(String userName, int error,
                                              String message) {
                            Log.e(TAG, String
                                    .format("Registration Failure: user name = %s, error code = %s message = %s",
                                            userName, error, message));
                            dismissProgressDialog();

                            // Shows the server's message as it is; the fields keep their contents
                            // so the user can correct them and submit again.
                            UIUtils.showAlertDialog(FRegisterActivity.this, message, null);
                        }
                    });
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, which shows its alert. Every
     * check except the confirmation also moves focus to the failing field. Example: with a valid
     * name and a bad email, only the email error shows, even if the password is also invalid.
     * Returns true only when all six checks pass.
     */
    private boolean isFieldDataValid() {
        if (!UIUtils.isUserNameValid(mNameField.getText().toString())) {
            UIUtils.showAlertDialog(this, R.string.notValidUsername);
            mNameField.requestFocus();
        } else if (!UIUtils.isUserNameLengthValid(mNameField.getText()
                .toString())) {
            UIUtils.showAlertDialog(this, R.string.notValidUsernameLength);
            mNameField.requestFocus();
        } else if (!UIUtils.isEmailValid(mEmailField.getText().toString())) {
            UIUtils.showAlertDialog(this, R.string.notValidEmail);
            mEmailField.requestFocus();
        } else if (!UIUtils.isPasswordValid(mPwField.getText().toString())) {
            UIUtils.showAlertDialog(this, R.string.notValidPw);
            mPwField.requestFocus();
        } else if (!UIUtils.isPasswordLengthValid(mPwField.getText().toString())) {
            UIUtils.showAlertDialog(this, R.string.notValidPwLength);
            mPwField.requestFocus();
        } else if (!mIsPwdConfirmed) {
            UIUtils.showAlertDialog(this, R.string.confirmPwNotMatch);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Creates the dialog lazily and reuses the same instance on later calls.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code first; the request code is only checked for RESULT_OK, and
        // any other result code leaves this screen open.
        switch (resultCode) {
            // FRegisterSuccessActivity's handler sets RESULT_OK when it gets a login success
            // message.
            case RESULT_OK:
                if (requestCode == FRegisterSuccessActivity.FINISH) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            // RESULT_CANCELED comes from the success screen's submit control or a login failure,
            // and both put an ACCOUNT extra that is forwarded to this screen's caller. With no
            // data, for example after the user backs out of the success screen, this screen still
            // finishes but sets no result.
            case RESULT_CANCELED:
                if (data != null) {
                    setResult(RESULT_CANCELED, new Intent().putExtra(FRegisterSuccessActivity.ACCOUNT, data.getStringExtra(FRegisterSuccessActivity.ACCOUNT)));
                }
                finish();
                break;
        }
    }
}
