/*
 * Runs the sign-in screen: it takes an account name or email and a password and starts a login,
 * first checking with the server whether an email address has been verified. Login outcomes come
 * back two ways: as Handler messages to CallBackHandler, registered in onResume and cleared in
 * onPause, and as LogInEvent posts that are received only between onStart and onStop. A successful
 * login is stored in AccountManager, and then the screen either returns a device to its caller or
 * finishes once the device list is fetched. The static mParentActivity and mDevice carry the
 * caller's context across these asynchronous steps.
 */
package com.eltera.buzzi.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bee.callback.LoginCallback;
import com.eltera.buzzi.R;
import com.eltera.buzzi.event.LogInEvent;
import com.eltera.buzzi.ui.component.FontizeEdittext;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.OkhttpServiceManager;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.NetworkCondition;
import com.eltera.utils.PrefUtility;
import com.eltera.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FSignInActivity extends AccountAuthenticatorActivity {

	private static final String TAG = "FSignInActivity";

	private AlertDialog mDialog;
	private AlertDialog.Builder builder;
	private ProgressDialog mProgressDialog;

	private FontizeEdittext mNameEmailEditText;
	private FontizeEdittext mPasswordEditText;
	private Button mSignInBtn;

	private NetworkCondition mNetworkCondition;
	private TLVCommand mTLVCommand;
	/**
	 * Created once per activity instance; handleMessage reaches the activity only through the weak
	 * reference it holds.
	 */
	private CallBackHandler mCallBackHandler = new CallBackHandler(this);

	/**
	 * Tracks whether both fields were non-empty at the last text change, so the sign-in button is
	 * enabled or disabled only when that state flips.
	 */
	private boolean mIsAllFieldFilled = false;

	/**
	 * Static, so the values outlive this instance and are shared by every instance. A value of 0
	 * makes login success and the failure dialog hand mDevice back to the caller instead of
	 * continuing to the device list; -1 means no such caller.
	 */
	private static int mParentActivity = -1;
	private static Device mDevice = null;
	/**
	 * Set to empty before each sign-in. While it is empty, the verification dialog and the resend
	 * request fall back to the typed name, lowercased with Locale.US.
	 */
	private String mEmail;
	private Button mResendEmailBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in_layout);
		initTitleBar();
		initComponent();
		mNetworkCondition = new NetworkCondition(this);

		if (getIntent() != null) {
			if (-1 != getIntent().getIntExtra("parent", -1)) {
				// The -3 default is never used here, because the check just above already found an
				// int "parent" extra that is not -1.
				mParentActivity = getIntent().getIntExtra("parent", -3);
				mDevice = getIntent().getParcelableExtra("device");
			}
			Log.e(TAG, ">>> getIntent().getIntExtra(Define.KEY_PARENT, -3) = " + getIntent()
					.getIntExtra("parent", -2));
			// The extras are removed after being copied into the static fields, so later reads of
			// this intent no longer see them.
			getIntent().removeExtra("device");
			getIntent().removeExtra("parent");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is limited to onStart–onStop, so a LogInEvent posted while the screen is
		// stopped is not delivered to onMessageEvent.
		EventBus.getDefault().register(FSignInActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTLVCommand = TLVCommand.getInstance();
		// The callback is set on every resume and cleared on pause, so login messages reach this
		// handler only while the screen is in the foreground.
		mTLVCommand.setCallback(mCallBackHandler);
		mTLVCommand.setMobileInfo(FSignInActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTLVCommand.setCallback(null);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(FSignInActivity.this);
		super.onStop();
	}

	private void initTitleBar() {
		ImageView backBtn = (ImageView) findViewById(R.id.btn_left);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		ImageView creatAccountBtn = (ImageView) findViewById(R.id.btn_right);

		boolean state = PrefUtility.getLastLoginState(this);
		// The back arrow is shown only if an earlier login is recorded; the button is still laid
		// out and clickable either way.
		if (state) {
			backBtn.setVisibility(View.VISIBLE);
		} else {
			backBtn.setVisibility(View.INVISIBLE);
		}
		backBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_selector_back));
		titleTxt.setText(R.string.sign_in_submit);
		creatAccountBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_selector_creat_account));

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed does not go through onKeyDown, so this button skips the back-key
				// handling further down.
				onBackPressed();
			}
		});

		creatAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FSignInActivity.this, FRegisterActivity.class);
				startActivityForResult(intent, 200);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any child that is cancelled with data
		// can prefill the account field from its "account" extra.
		switch (resultCode) {
			case RESULT_OK:
				// Request 200 is the registration screen; if it returns OK, this screen finishes
				// as well.
				if (requestCode == 200) {
					finish();
				}
				break;
			case RESULT_CANCELED:
				if (data != null) {
					mNameEmailEditText.setText(data.getStringExtra("account"));
				}
				break;
			default:
				break;
		}
	}

	private void initComponent() {
		mNameEmailEditText = (FontizeEdittext) findViewById(R.id.name_email_field);
		mPasswordEditText = (FontizeEdittext) findViewById(R.id.password_field);

		mNameEmailEditText.addTextChangedListener(mTextWatcher);
		mPasswordEditText.addTextChangedListener(mTextWatcher);

		mNameEmailEditText.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isWhitespace(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		}});

		// autofill the user email if the user has logged in before
		String account = PrefUtility.getPrefLoginData(getApplicationContext())[0];
		// A saved login takes priority; otherwise the name of the first account of this app's type
		// in AccountManager is used, if one exists.
		if (account != null) {
			mNameEmailEditText.setText(account);
		} else {
			AccountManager am = AccountManager.get(this);
			Account[] accounts = am.getAccountsByType(getString(R.string.auth_type));
			if (accounts != null && accounts.length >= 1) {
				Log.d(TAG, "AccountManager name:" + accounts[0].name);
				mNameEmailEditText.setText(accounts[0].name);
			}
		}

		mSignInBtn = (Button) findViewById(R.id.sign_in_btn);
		mSignInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "mSignInBtn");
				mEmail = "";
				if (mNetworkCondition.getNetworkState()) {
					signIn();
				} else {
					UIUtils.showAlertDialog(FSignInActivity.this, R.string.reg_no_internet);
				}
			}
		});
		// Starts disabled; only mTextWatcher enables it, once both fields hold text.
		mSignInBtn.setEnabled(false);

		Button mForgotPassBtn = (Button) findViewById(R.id.forgt_password_btn);
		mForgotPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "mForgotPassBtn");
				startActivity(new Intent(FSignInActivity.this, FForgotPasswordActivity.class));
			}
		});

		TextView mCreateAccountTxt = (TextView) findViewById(R.id.create_account_txt);
		mCreateAccountTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FSignInActivity.this, FRegisterActivity.class);
				startActivityForResult(intent, 200);
			}
		});
	}

	private void signIn() {
		showProgressDialog();

		final OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
		// Input that passes the email check is first checked on the server for verification. Any
		// other input, such as a plain user name, goes straight to login.
		if (UIUtils.isEmailValid(mNameEmailEditText.getText().toString())) {
			okhttpServiceManager.checkIdentifier(mNameEmailEditText.getText().toString(),
					new OkhttpServiceManager.OnCheckIdentifierListener() {
						@Override
						public void onVerifyEmailTrue() {
							mTLVCommand.login(mNameEmailEditText.getText().toString(),
									mPasswordEditText.getText().toString(), FSignInActivity.this);
						}

						@Override
						public void onVerifyEmailFalse() {
							dismissProgressDialog();
							// Posted through runOnUiThread so the dialog is shown on the main
							// thread, whichever thread the listener is called on.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UIUtils.showAlertDialog(FSignInActivity.this, String.format(
											getResources().getString(R.string.login_email_verified_message),
											mEmail.equals("") ? mNameEmailEditText.getText().toString().toLowerCase(Locale.US) : mEmail),
											R.string.login_email_verified_resent_btn,
											R.string.login_email_verified_no_not_now, mEmailVerifiedListener);
								}
							});
						}

						@Override
						public void onCheckIdentifierFailure() {
							dismissProgressDialog();
							checkFailureDialog();
						}
					});
		} else {
			mTLVCommand.login(mNameEmailEditText.getText().toString(), mPasswordEditText.getText().toString(),
					FSignInActivity.this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LogInEvent event) {
		Log.d(TAG, "onMessageEvent login:" + event.isLogInSuccess);
		// Only successful events act; a failed login is handled through the LOGIN_FAILURE message
		// in CallBackHandler.
		if (event.isLogInSuccess) setupToAccountManager(event.loginResponse);
	}

	private void setupToAccountManager(LoginCallback.LoginResponse loginResponse) {
		// insert into AccountManager
		AccountManager mAccountManager = AccountManager.get(this);
		// This bundle serves twice: as the AccountManager result and as the extras of the activity
		// result. Both carry the name, account type, token and a user-data bundle with "UserID".
		final Bundle data = new Bundle();
		data.putString(AccountManager.KEY_ACCOUNT_NAME, loginResponse.username);
		data.putString(AccountManager.KEY_ACCOUNT_TYPE, getString(R.string.auth_type));
		data.putString(AccountManager.KEY_AUTHTOKEN, loginResponse.token);
		Bundle userData = new Bundle();
		userData.putString("UserID", loginResponse.uid);
		data.putBundle(AccountManager.KEY_USERDATA, userData);
		final Intent loginIntent = new Intent();
		loginIntent.putExtras(data);

		final Account account = new Account(loginResponse.username, getString(R.string.auth_type));
		// addAccountExplicitly returns false when it can't add the account, for example when one
		// with the same name and type exists. The token and result are set in either case.
		if (mAccountManager.addAccountExplicitly(account, "11111111", userData)) {
			Log.d(TAG, "Account added");
		} else {
			Log.d(TAG, "Account NOT added");
		}
		mAccountManager.setAuthToken(account, getString(R.string.auth_type), loginResponse.token);
		// AccountAuthenticatorActivity delivers this bundle to the AccountManager request that
		// launched the screen when the activity finishes. This method does not finish; the login
		// handler paths do.
		this.setAccountAuthenticatorResult(data);
		setResult(RESULT_OK, loginIntent);
	}

	private DialogInterface.OnClickListener mLoginFailDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button (BUTTON1) acts. It clears the static caller state and
			// returns the held device with RESULT_CANCELED.
			if (which == DialogInterface.BUTTON1) {
				mParentActivity = -1;
				Intent intent = new Intent();
				intent.putExtra("device", mDevice);
				mDevice = null;
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	};

	private void checkFailureDialog() {

		// When mParentActivity is 0, the error dialog gets mLoginFailDialogListener, so dismissing
		// it sends the device back to the caller; in every other case the dialog simply closes.
		if (mParentActivity == 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.showAlertDialog(FSignInActivity.this, R.string.sign_in_error_message,
							mLoginFailDialogListener);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UIUtils.showAlertDialog(FSignInActivity.this, R.string.sign_in_error_message);
				}
			});
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Each field's length is checked on every edit. Example: with both fields filled,
			// deleting the last password character sets the flag to false and disables the button;
			// typing one character enables it again.
			if (mNameEmailEditText.length() != 0 && mPasswordEditText.length() != 0) {
				if (!mIsAllFieldFilled) {
					mIsAllFieldFilled = true;
					mSignInBtn.setEnabled(true);
				}
			} else {
				if (mIsAllFieldFilled) {
					mIsAllFieldFilled = false;
					mSignInBtn.setEnabled(false);
				}
			}
		}
	};

	// Use this Handler to callback to UI from another thread
	private class CallBackHandler extends Handler {
		private final WeakReference<FSignInActivity> mActivity;

		public CallBackHandler(FSignInActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final FSignInActivity activity = mActivity.get();

			if (activity != null) {
				// The message kind is recognised by comparing msg.what with the ordinal of a
				// CallbackState value.
				if (msg.what == Define.CallbackState.LOGIN_SUCCESS.ordinal()) {
					Log.d(TAG, ">>>Define.CallbackState.LOGIN_SUCCESS");
					// With a waiting caller (0), the caller state is reset and the device goes
					// back with RESULT_OK, without fetching the device list.
					if (mParentActivity == 0) {
						activity.dismissProgressDialog();
						mParentActivity = -1;

						Intent intent = new Intent();
						intent.putExtra("device", mDevice);
						mDevice = null;
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.setResult(RESULT_OK, intent);
						activity.finish();
					} else {
						final OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
						okhttpServiceManager.getDeviceList(FSignInActivity.this,
								new OkhttpServiceManager.OnGetDeviceListListener() {
									@Override
									public void OnGetDeviceListSuccess(ArrayList<Device> list) {
										activity.dismissProgressDialog();
										// A non-empty list simply finishes this screen. An empty
										// list opens NoBuzziAddBuzziActivity and leaves this
										// screen open.
										if (list.size() != 0) {
											Log.d(TAG, "OnGetDeviceListSuccess size!=0");
											startHomeActivity();
										} else {
											Log.d(TAG, "OnGetDeviceListSuccess open add buzzi page");
											startActivity(new Intent(FSignInActivity.this, NoBuzziAddBuzziActivity
													.class));
										}
									}

									@Override
									public void OnGetDeviceListFailure(String errorMessage) {
										Log.d(TAG, "OnGetDeviceListFailure:" + errorMessage);
										activity.dismissProgressDialog();
										// A failed device-list request is treated like a non-empty
										// list: the screen finishes.
										startHomeActivity();
									}
								});
					}

				} else if (msg.what == Define.CallbackState.LOGIN_FAILURE.ordinal()) {
					Log.d(TAG, ">>>Define.CallbackState.LOGIN_FAILURE");
					activity.dismissProgressDialog();
					checkFailureDialog();

				} else if (msg.what == Define.CallbackState.NO_NETWORK.ordinal()) {
					Log.d(TAG, ">>>Define.CallbackState.NO_NETWORK");
					activity.dismissProgressDialog();
					UIUtils.showAlertDialog(FSignInActivity.this, R.string.reg_no_internet);
				}
			}
		}
	}

	private void startHomeActivity() {
		finish();
	}

	private void showProgressDialog() {
		// A single dialog is created on first use and reused for every later show.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(FSignInActivity.this);
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On API 16 and above, the back key closes this activity and the activities below it
			// that share its affinity. On older versions the key is consumed and does nothing.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				finishAffinity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private DialogInterface.OnClickListener mEmailVerifiedListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON1) {
				// The network is checked again, because time may have passed since the
				// verification dialog opened.
				if (mNetworkCondition.getNetworkState()) {
					Log.d(TAG, "Press resend email!");
					showProgressDialog();
					OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
					okhttpServiceManager.requestEmailValidation(
							mEmail.equals("") ? mNameEmailEditText.getText().toString().toLowerCase(Locale.US) : mEmail,
							new OkhttpServiceManager.OnRequestEmailValidationListener() {
								@Override
								public void onRequestEmailSuccess() {
									dismissProgressDialog();
									Intent intent = new Intent(getApplicationContext(),
											FVerifyEmailAddressSuccessActivity.class);
									// Request code 300 is not matched by onActivityResult; only a
									// cancelled result with an "account" extra has an effect.
									startActivityForResult(intent, 300);
								}

								@Override
								public void onEmailAlreadyValidtion() {
									Log.d(TAG, "Define.CallbackState.EMAIL_VALIDATION_FAILURE");
									dismissProgressDialog();
									String message = getResources().getString(R.string
											.sign_in_resend_email_already_validated);
									UIUtils.showAlertDialog(FSignInActivity.this, message,
											mResendEmailFailDialogListener);
								}

								@Override
								public void onFailure() {
									dismissProgressDialog();
									String message = getResources().getString(R.string.sign_in_resend_email_fail);
									UIUtils.showAlertDialog(FSignInActivity.this, message,
											mResendEmailFailDialogListener);
								}
							});
				} else {
					UIUtils.showAlertDialog(FSignInActivity.this, R.string.reg_no_internet);
				}
			} else {
				Log.d(TAG, "not now!");
			}

		}
	};

	private DialogInterface.OnClickListener mResendEmailFailDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialoginterface, int i) {
			if (i == AlertDialog.BUTTON1) {
				dialoginterface.dismiss();
			}
		}
	};

}
