/*
 * Shows the name and pin of a stored IR remote, lets the user rename it and delete it through
 * AddIRDBHelper keyed by the remote's RC main id. mStatus tracks the screen state: typing moves it
 * to edit, and the back and next buttons and the confirmation dialogs move it further. editIRTask
 * and deleteIRTask run the database work directly on the calling thread, then post a Status
 * ordinal to the handler. The handler closes the progress dialog and shows the result, finishing
 * the screen on success. msg.what values are Status ordinals, so sender and handler must keep
 * using the same enum.
 */
package com.eltera.buzzi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addir.AddIRDBHelper;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Device;
import com.eltera.utils.UIUtils;

public class FIRRcInfoActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private String TAG = getClass().getSimpleName();
	private Context mContext = null;
	private TextView nextTxt, backTxt, mBuzziNameTxt;
	private EditText mIrNameEdt;
	private Device mDevice;
	/**
	 * Current screen state; it decides what the back and next buttons do and is moved by the text
	 * watcher, the dialogs and the handler.
	 */
	private Status mStatus;
	private boolean mIsEditIR;
	private ProgressDialog mProgressDialog;
	private AddIRDBHelper addIRDBHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		mContext = this;

		getBundle();
		// Setup Content Layout
		setContentLayout();
		// Setup Component
		setContent();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Closes any progress dialog still showing when the screen comes back to the foreground.
		dismissProgressDialog();
	}

	private void getBundle() {
		Intent intent = getIntent();
		mDevice = intent.getParcelableExtra("device");
	}

	private void setContentLayout() {
		setContentView(R.layout.ir_rc_info_layout);
		backTxt = (TextView) findViewById(R.id.backTxt);
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		nextTxt = (TextView) findViewById(R.id.nextTxt);
		mIrNameEdt = (EditText) findViewById(R.id.edt_ir_name);
		mBuzziNameTxt = (TextView) findViewById(R.id.txt_ir_transmitter_name);
		Button mDeleteRcBtn = (Button) findViewById(R.id.btn_delete_rc);
		titleTxt.setText(getResources().getString(R.string.ir_rc_info_title));
		mDeleteRcBtn.setOnClickListener(this);
		backTxt.setOnClickListener(this);
		nextTxt.setOnClickListener(this);
		mIrNameEdt.addTextChangedListener(this);
		addIRDBHelper = new AddIRDBHelper(mContext);
		
	}

	private void setContent() {
		// The text watcher is already attached, so this setText fires afterTextChanged and sets
		// status edit for a non-empty name. The two lines below must stay after it to reset the
		// status and hide the save button; the back label keeps the text the watcher set.
		mIrNameEdt.setText(mDevice.getName());
		mBuzziNameTxt.setText(mDevice.getPin());
		mStatus = Status.notedit;
		nextTxt.setVisibility(View.INVISIBLE);
		Log.i(TAG, "mDevice.getName()=" + mDevice.getName()+ " mDevice.getPin()=" + mDevice.getPin() + " mDevice.getGid()=" + mDevice.getGid());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTxt:

			// Unsaved edits, or a name the last save rejected, prompt a save confirmation; in
			// other states, such as confirmEdit or delete, a back tap does nothing.
			if (mStatus == Status.notedit) {
				finish();
			} else if (mStatus == Status.edit || mStatus == Status.emptyIrName
					|| mStatus == Status.wrongLengthName) {
				UIUtils.showAlertDialog(mContext, R.string.dialog_ir_learning_save_confirm, R.string.btn_ok, R.string.btn_cancel, mEditIRListener);
			}
			break;
		case R.id.nextTxt:

			// edit confirms and saves; emptyIrName retries the save with the current text without
			// changing the status. wrongLengthName is not handled here, so only back or further
			// typing moves on from it.
			if (mStatus == Status.edit) {
				mStatus = Status.confirmEdit;
				mIsEditIR = true;
				editIRTask();
			} else if (mStatus == Status.emptyIrName) {
				editIRTask();
			}
			break;

		case R.id.btn_delete_rc:
			// Closes any progress dialog before asking for delete confirmation.
			dismissProgressDialog();
			UIUtils.showAlertDialog(mContext, R.string.dialog_ir_delete_confirm, R.string.btn_ok, R.string.btn_cancel, mDeleteIRListener);
			break;
		default:
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only non-empty text switches to edit mode; clearing the field leaves the status and the
		// buttons as they were.
		if (mIrNameEdt.length() > 0) {
			backTxt.setText(getResources().getString(R.string.btn_cancel));
			nextTxt.setText(getResources().getString(R.string.btn_save));
			nextTxt.setVisibility(View.VISIBLE);
			mStatus = Status.edit;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private DialogInterface.OnClickListener mEditIRListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Positive saves the new name; negative discards it by finishing the activity.
			case Dialog.BUTTON_POSITIVE:
				mStatus = Status.confirmEdit;
				mIsEditIR = true;
				editIRTask();
				break;
			case Dialog.BUTTON_NEGATIVE:
				finish();
				break;
			default:
				break;
			}

		}
	};
	private DialogInterface.OnClickListener mEditIRNameEmptyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Marks the empty-name state so the back and next buttons can act on it.
			mStatus = Status.emptyIrName;
		}
	};

	private DialogInterface.OnClickListener mEditIRNameLengthWrongListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mStatus = Status.wrongLengthName;
		}
	};

	private DialogInterface.OnClickListener mDeleteIRListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				mStatus = Status.delete;
				deleteIRTask();
				break;
			case Dialog.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}

		}
	};

	private DialogInterface.OnClickListener mDeleteIRSucessListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				finish();
				break;
			case Dialog.BUTTON_NEGATIVE:
				break;
			default:
				break;
			}

		}
	};

	private DialogInterface.OnClickListener mDeleteIRFailListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "msg.what=" + msg.what);
			// Each branch closes the progress dialog first and then reports the outcome by toast
			// or alert.
			if (msg.what == Status.editSuccess.ordinal()) {
				dismissProgressDialog();
				Log.i(TAG, "dismissProgressDialog()");
				Toast.makeText(mContext, R.string.device_setting_save_profile_success, Toast.LENGTH_SHORT).show();
				Log.i(TAG, "edit success");
				finish();
			} else if (msg.what == Status.editFail.ordinal()) {
				dismissProgressDialog();
				// Returns to edit so the user can tap save again.
				mStatus = Status.edit;
				Toast.makeText(mContext, R.string.save_group_failed, Toast.LENGTH_SHORT).show();
				Log.i(TAG, "edit fail");
			} else if (msg.what == Status.emptyIrName.ordinal()) {
				dismissProgressDialog();
				UIUtils.showAlertDialog(mContext, R.string.dialog_ir_learning_name_empty, mEditIRNameEmptyListener);
				Log.i(TAG, "empty IrName");
			} else if (msg.what == Status.deleteSuccess.ordinal()) {
				dismissProgressDialog();
				UIUtils.showAlertDialog(mContext, R.string.dialog_delete_ir_successfully, mDeleteIRSucessListener);
				Log.i(TAG, "delete success");
			} else if (msg.what == Status.deleteFail.ordinal()) {
				dismissProgressDialog();
				// Restores edit if the save button is showing, otherwise notedit, so the back
				// button behaves as it did before the delete.
				mStatus = nextTxt.getVisibility() == View.VISIBLE ? Status.edit : Status.notedit;
				UIUtils.showAlertDialog(mContext, R.string.dialog_ir_delete_failure_info, mDeleteIRFailListener);
				Log.i(TAG, "delete fail");
			} else if (msg.what == Status.wrongLengthName.ordinal()) {
				dismissProgressDialog();
				UIUtils.showAlertDialog(mContext, R.string.dialog_ir_learning_name_error, mEditIRNameLengthWrongListener);
				Log.i(TAG, "The length of IrName is invalid");
			}
		}
	};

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

	private void editIRTask() {
		showProgressDialog();

		String mIrName = mIrNameEdt.getText().toString();

		// A name that is blank after trimming is rejected as empty, for example "   ". A length of
		// exactly 1 is rejected as wrong length. The length test uses the untrimmed text, so "A"
		// fails but " A" passes.
		if (mIrName.trim().isEmpty()) {
			handler.sendMessage(handler.obtainMessage(Status.emptyIrName.ordinal()));
		} else if (mIrName.length() == 1) {
			handler.sendMessage(handler.obtainMessage(Status.wrongLengthName.ordinal()));
		} else {
			try {
				// Any exception from the update becomes editFail; success posts editSuccess, which
				// shows a toast and finishes.
				addIRDBHelper.updateIrName(mIrName, mDevice.getRCMainId());
				handler.sendMessage(handler.obtainMessage(Status.editSuccess.ordinal()));
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(Status.editFail.ordinal()));
			}
		}
	}

	private void deleteIRTask() {
		showProgressDialog();

		try {
			// On success the handler shows an alert whose OK button finishes the screen; any
			// exception is printed and posted as deleteFail.
			addIRDBHelper.deleteData(mDevice.getRCMainId());
			handler.sendMessage(handler.obtainMessage(Status.deleteSuccess.ordinal()));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(Status.deleteFail.ordinal()));
		}
	}

	/**
	 * Used both as screen states and, through ordinal(), as handler message codes.
	 */
	private enum Status {
		edit, notedit, confirmEdit, emptyIrName,
		editSuccess, editFail, 
		delete, notdelete, deleteSuccess, deleteFail, wrongLengthName
	}
}
