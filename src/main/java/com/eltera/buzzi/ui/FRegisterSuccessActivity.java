/*
 * Shows the confirmation after an email sign-up and returns the outcome to FRegisterActivity as an
 * activity result. In onCreate it hands a static Handler to the shared TLVCommand instance; login
 * success or failure messages delivered to it set RESULT_OK or RESULT_CANCELED and finish. The
 * submit control instead saves the email and password from the launching intent as login data and
 * returns RESULT_CANCELED with the email.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.PrefUtility;

import java.lang.ref.WeakReference;

public class FRegisterSuccessActivity extends Activity {
    /**
     * Request code FRegisterActivity uses to start this screen; it checks this code in
     * onActivityResult.
     */
    public static final int FINISH = 200;
    /**
     * Extra keys shared with FRegisterActivity, which fills them before starting this screen.
     */
    public static final String ACCOUNT = "account";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    private final String TAG = getClass().getSimpleName();
    /**
     * Built as a field initialiser, before onCreate runs, so it already exists when it is handed
     * to TLVCommand.
     */
    private CallBackHandler mCallBackHandler = new CallBackHandler(this);
    private ProgressDialog mProgressDialog;

    private String account;
    private String email;

    private DialogInterface.OnClickListener mResendEmailFailDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success_layout);

        mContext = this;

        TLVCommand mTLVCommand = TLVCommand.getInstance();
        // Replaces any callback TLVCommand held before, so its messages now reach this screen's
        // handler.
        mTLVCommand.setCallback(mCallBackHandler);
        mTLVCommand.setMobileInfo(this);

        findViewById(R.id.btn_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick()");

                        // Extras are read at click time; account is kept in the field because the
                        // login failure branch of the handler sends it back.
                        account = getIntent().getStringExtra(ACCOUNT);
                        email = getIntent().getStringExtra(EMAIL);
                        String password = getIntent().getStringExtra(PASSWORD);

                        PrefUtility.setPrefLoginData(mContext, email, password);
                        // The email is returned under the ACCOUNT key, so the caller receives the
                        // email as the account value.
                        setResult(RESULT_CANCELED, new Intent().putExtra(ACCOUNT, email));
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    private Context mContext;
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

    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class CallBackHandler extends Handler {
        private final WeakReference<FRegisterSuccessActivity> mActivity;

        public CallBackHandler(FRegisterSuccessActivity activity) {
            mActivity = new WeakReference<FRegisterSuccessActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FRegisterSuccessActivity activity = mActivity.get();
            if (activity != null) {
                // Compares msg.what with enum ordinals, so the sender must use the same ordinals;
                // any other value is ignored.
                if (msg.what == Define.CallbackState.LOGIN_SUCCESS.ordinal()) {
                    Log.d(activity.TAG, "RESULT_OK");

                    activity.setResult(RESULT_OK);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                    activity.finish();
                } else if (msg.what == Define.CallbackState.LOGIN_FAILURE.ordinal()) {
                    Log.d(activity.TAG, "RESULT_CANCELED, send account = " + activity.account + " back to sign in page");

                    // Sends back the account read on the last submit click, which is null if the
                    // control was never pressed.
                    activity.setResult(RESULT_CANCELED, new Intent().putExtra(ACCOUNT, activity.account));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressDialog();
                        }
                    });
                    activity.finish();
                }
            }
        } /*- end of handleMessage(Message) -*/
    } /*- end of CallBackHandler#class -*/
}
