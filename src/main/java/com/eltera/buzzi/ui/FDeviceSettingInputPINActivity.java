/*
 * Collects a four-digit PIN from an on-screen keypad and sends it to a device through the shared
 * TLVCommand singleton. In INPUT mode it pairs with the PIN and then authenticates. In RESET mode
 * it first fetches the device's current PIN into the slots and then stores the edited one. The
 * mode and device come from intent extras. onCreate registers mCallbackHandler as the singleton's
 * callback, and each reply arrives there with Message.what holding an index into
 * Define.CallbackState. Only a successful authentication sets RESULT_OK, and the callback is
 * cleared in onPause only once the activity is finishing.
 */
package com.eltera.buzzi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.NetworkCondition;
import com.eltera.utils.UIUtils;

public class FDeviceSettingInputPINActivity extends Activity implements
		View.OnClickListener {

	private final String TAG = this.getClass().getSimpleName();
	private Context mContext;
	private Device mDevice;
	private ProgressDialog mProgressDialog;

	private TextView tvInput1;
	private TextView tvInput2;
	private TextView tvInput3;
	private TextView tvInput4;
	
	private NetworkCondition mNetworkCondition;

	/*
	 * mode == Mode.INPUT, user input password directly.
	 * 
	 * mode == Mode.RESET, user reset password(press "Reset password" button in
	 * this activity)
	 */
	public class Mode {
		public static final int INPUT = 1;
		public static final int RESET = 2;
	}

	/**
	 * Blocks doPairing from sending a second pairing request while one is pending; only the
	 * AUTH_FAILURE and PAIRING_FAILURE replies clear it, so the user can retry.
	 */
	private boolean mConnecting = false;
	/**
	 * Stays -1 until onCreate reads the "mode" extra; a missing extra yields -2, which is neither
	 * INPUT nor RESET, so the Save button then takes the doSetPin path.
	 */
	private int mMode = -1;

	private View.OnClickListener mCancelBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mSaveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// addText fills the slots left to right and delText clears them right to left, so a
			// length of 4 means every slot holds exactly one digit.
			String pin = tvInput1.getText().toString()
					+ tvInput2.getText().toString()
					+ tvInput3.getText().toString()
					+ tvInput4.getText().toString();
			Log.e(TAG, "pin length = " + pin.length());

			if (pin.length() != 4) {
				UIUtils.showToast(
						mContext,
						getResources().getString(
								R.string.device_setting_not_valid_pin_length));

			} else {
				if (mMode == Mode.INPUT) {
					// Only the pairing path checks connectivity; doSetPin sends its request
					// without this check.
					if (mNetworkCondition.getNetworkState()) {
						doPairing(mDevice.getGid(), pin);
					} else {
						UIUtils.showAlertDialog(
								FDeviceSettingInputPINActivity.this,
								R.string.reg_no_internet);
					}
				} else {
					doSetPin(pin);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting_pin_layout);
		// getIntent data
		mMode = getIntent().getIntExtra("mode", -2);
		// mDevice is dereferenced below through getProfile(), so the "device" extra must be
		// present.
		mDevice = getIntent().getParcelableExtra("device");
		mNetworkCondition = new NetworkCondition(this);
		
		Log.e(TAG, "mmm - mMode = " + mMode + ", device = " + mDevice);

		// init tlvcommand instance for callback
		TLVCommand.getInstance().setCallback(mCallbackHandler);
		// mContext is assigned after the handler is registered, but it is only read in response to
		// clicks or replies, which can arrive only after onCreate returns.
		mContext = this;

		TextView backTxt = (TextView) findViewById(R.id.backTxt);
		backTxt.setText(getResources().getString(R.string.btn_cancel));
		backTxt.setOnClickListener(mCancelBtnListener);

		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(R.string.device_setting_remote_access);

		TextView nextTxt = (TextView) findViewById(R.id.nextTxt);
		nextTxt.setText(getResources().getString(R.string.btn_save));
		nextTxt.setOnClickListener(mSaveBtnListener);

		// get owner name
		String mOwnerName = mDevice.getProfile().getOwnerName();
		TextView tvOwnerName = (TextView) findViewById(R.id.ower_name_txt);

		LinearLayout pinInfoLayout = (LinearLayout) findViewById(R.id.set_pin_info_layout);

		if (mMode == Mode.RESET) {
			pinInfoLayout.setWeightSum(2);
			((TextView) findViewById(R.id.set_remote_password_title)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.set_remote_password_title))
					.setText(getResources().getString(
							R.string.device_setting_reset_password));
			((TextView) findViewById(R.id.set_remote_password_desc))
					.setText(getResources().getString(
							R.string.device_setting_reset_password_desc));
			// RESET fetches the stored PIN, and the GET_DEVICE_PIN_CODE_SUCCESS reply shows it in
			// the four slots for editing.
			doGetPin();
		} else {
			pinInfoLayout.setWeightSum(4);
			((TextView) findViewById(R.id.set_remote_password_title)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.set_remote_password_desc)).setText(getResources()
					.getString(R.string.device_setting_remote_access_subtitle));
			// Only the INPUT layout shows the owner name, formatted into the share_access_owner
			// string.
			tvOwnerName.setText(String.format(
					getString(R.string.share_access_owner), mOwnerName));
		}

		// init number view
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Released when leaving, before the screen below takes the shared callback back in its
		// onResume.
		if (isFinishing()) {
			TLVCommand.getInstance().setCallback(null);
			// Dropping queued replies keeps a late callback from touching views or dialogs of an
			// activity that is going away.
			mCallbackHandler.removeCallbacksAndMessages(null);
		}
	}

	private void initView() {
		tvInput1 = (TextView) findViewById(R.id.tvInput1);
		tvInput2 = (TextView) findViewById(R.id.tvInput2);
		tvInput3 = (TextView) findViewById(R.id.tvInput3);
		tvInput4 = (TextView) findViewById(R.id.tvInput4);

		TextView tvNum1 = (TextView) findViewById(R.id.tvNum1);
		TextView tvNum2 = (TextView) findViewById(R.id.tvNum2);
		TextView tvNum3 = (TextView) findViewById(R.id.tvNum3);
		TextView tvNum4 = (TextView) findViewById(R.id.tvNum4);
		TextView tvNum5 = (TextView) findViewById(R.id.tvNum5);
		TextView tvNum6 = (TextView) findViewById(R.id.tvNum6);
		TextView tvNum7 = (TextView) findViewById(R.id.tvNum7);
		TextView tvNum8 = (TextView) findViewById(R.id.tvNum8);
		TextView tvNum9 = (TextView) findViewById(R.id.tvNum9);
		TextView tvNum0 = (TextView) findViewById(R.id.tvNum0);
		TextView tvNumSpace = (TextView) findViewById(R.id.tvNumSpace);
		TextView tvNumDel = (TextView) findViewById(R.id.tvNumDel);

		tvNum0.setOnClickListener(this);
		tvNum1.setOnClickListener(this);
		tvNum2.setOnClickListener(this);
		tvNum3.setOnClickListener(this);
		tvNum4.setOnClickListener(this);
		tvNum5.setOnClickListener(this);
		tvNum6.setOnClickListener(this);
		tvNum7.setOnClickListener(this);
		tvNum8.setOnClickListener(this);
		tvNum9.setOnClickListener(this);
		tvNum0.setOnClickListener(this);
		// The space key reaches onClick, which has no case for it and so does nothing.
		tvNumSpace.setOnClickListener(this);
		tvNumDel.setOnClickListener(this);
	}

	/**
	 * Puts the digit in the first empty slot; once all four are filled, further digits are
	 * ignored.
	 */
	private void addText(String text) {
		String textNumInput1 = tvInput1.getText().toString();
		String textNumInput2 = tvInput2.getText().toString();
		String textNumInput3 = tvInput3.getText().toString();
		String textNumInput4 = tvInput4.getText().toString();
		if (TextUtils.isEmpty(textNumInput1)) {
			tvInput1.setText(text);
		} else if (TextUtils.isEmpty(textNumInput2)) {
			tvInput2.setText(text);
		} else if (TextUtils.isEmpty(textNumInput3)) {
			tvInput3.setText(text);
		} else if (TextUtils.isEmpty(textNumInput4)) {
			tvInput4.setText(text);
		}
	}

	/**
	 * Clears the last filled slot; when all slots are empty it does nothing.
	 */
	private void delText() {
		String textNumInput1 = tvInput1.getText().toString();
		String textNumInput2 = tvInput2.getText().toString();
		String textNumInput3 = tvInput3.getText().toString();
		String textNumInput4 = tvInput4.getText().toString();
		if (!TextUtils.isEmpty(textNumInput4)) {
			tvInput4.setText("");
		} else if (!TextUtils.isEmpty(textNumInput3)) {
			tvInput3.setText("");
		} else if (!TextUtils.isEmpty(textNumInput2)) {
			tvInput2.setText("");
		} else if (!TextUtils.isEmpty(textNumInput1)) {
			tvInput1.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each keypad id to its digit, so pressing 7 then 3 leaves "7" and "3" in the first
		// two slots.
		int idView = v.getId();
		String text;
		switch (idView) {
		case R.id.tvNum1:
			text = "1";
			addText(text);
			break;
		case R.id.tvNum2:
			text = "2";
			addText(text);
			break;
		case R.id.tvNum3:
			text = "3";
			addText(text);
			break;
		case R.id.tvNum4:
			text = "4";
			addText(text);
			break;
		case R.id.tvNum5:
			text = "5";
			addText(text);
			break;
		case R.id.tvNum6:
			text = "6";
			addText(text);
			break;
		case R.id.tvNum7:
			text = "7";
			addText(text);
			break;
		case R.id.tvNum8:
			text = "8";
			addText(text);
			break;
		case R.id.tvNum9:
			text = "9";
			addText(text);
			break;
		case R.id.tvNum0:
			text = "0";
			addText(text);
			break;
		case R.id.tvNumDel:
			delText();
			break;
		default:
			break;
		}
	}

	private void doGetPin() {
		showProgressDialog();
		TLVCommand.getInstance().getDevicePinCode(mDevice.getGid());
	}

	@SuppressLint("HandlerLeak")
	private final Handler mCallbackHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message tlvMsg) {
			// Rejects codes outside the enum's range before they are used as an index into
			// values().
			if (tlvMsg.what < 0 || tlvMsg.what >= Define.CallbackState.values().length) {
				Log.e(TAG, "invalid msg");
				return;
			}

			Log.e(TAG,
					"mCallbackHandler handle msg: "
							+ Define.CallbackState.values()[tlvMsg.what].toString());
			Define.CallbackState state = Define.CallbackState.values()[tlvMsg.what];
			switch (state) {
			case GET_DEVICE_PIN_CODE_FAILURE:
				dismissProgressDialog();
				break;
			case GET_DEVICE_PIN_CODE_SUCCESS:
				dismissProgressDialog();

				// Expects a String of at least four characters; setText(char[], start, len) copies
				// one character per slot, so "4821" becomes 4, 8, 2, 1.
				char[] pin = ((String) tlvMsg.obj).toCharArray();
				tvInput1.setText(pin, 0, 1);
				tvInput2.setText(pin, 1, 1);
				tvInput3.setText(pin, 2, 1);
				tvInput4.setText(pin, 3, 1);

				break;
			// The progress dialog stays up from pairing through authentication, because only the
			// later reply dismisses it.
			case PAIRING_SUCCESS:
				doAuth();
				break;
			case AUTH_SUCCESS:
				dismissProgressDialog();
				showSuccessDialog();
				break;
			case AUTH_FAILURE:
			// Both failures empty the slots, so the user must enter the whole PIN again.
			case PAIRING_FAILURE:
				dismissProgressDialog();
				showToast(getResources().getString(
						R.string.device_setting_remote_incorrect_password));
				mConnecting = false;
				// reset pin
				tvInput1.setText("");
				tvInput2.setText("");
				tvInput3.setText("");
				tvInput4.setText("");
				break;
			case SET_DEVICE_PIN_CODE_SUCCESS:
				dismissProgressDialog();
				showToast(getResources().getString(
						R.string.device_setting_remote_password_save_success));
				// Both save outcomes finish without calling setResult, so the caller sees the
				// default result.
				finish();
				break;
			case SET_DEVICE_PIN_CODE_FAILURE:
				dismissProgressDialog();
				showToast(getResources().getString(
						R.string.device_setting_remote_password_save_failed));
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unlike doPairing, this has no in-flight guard; showProgressDialog only avoids a second
	 * dialog.
	 */
	private void doSetPin(String pin) {
		showProgressDialog();
		TLVCommand.getInstance().setDevicePinCode(mDevice.getGid(), pin);
	}

	private void doPairing(String deviceId, String pin) {
		if (!mConnecting) {
			mConnecting = true;
			showProgressDialog();
			Log.d(TAG, "doPairing...");
			TLVCommand.getInstance().pairing(deviceId, pin);
		}
	}

	private void doAuth() {
		// Runs only after PAIRING_SUCCESS and uses the same device id, with no PIN.
		TLVCommand.getInstance().authentication(mDevice.getGid());
	}

	private void showSuccessDialog() {
		// The dialog cannot be cancelled, so OK is its only exit; it returns RESULT_OK with an
		// empty Intent.
		new AlertDialog.Builder(mContext)
				.setTitle(null)
				.setMessage(R.string.device_setting_enable_remote_access_success)
				.setCancelable(false)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								FDeviceSettingInputPINActivity.this.setResult(
										Activity.RESULT_OK, intent);
								FDeviceSettingInputPINActivity.this.finish();
							}
						}).show();
	}

	private void showProgressDialog() {
		// The dialog is created on first use and then reused, and show is skipped if it is already
		// visible.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this);

		Log.e(TAG, "mProgressDialog.isShowing() ? "
				+ mProgressDialog.isShowing());
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
