/*
 * Lets the user lay out keys for an IR remote on two boards, name the remote, and either save the
 * layout to a local database or pass it on to the learning screen. onCreate reads an optional
 * parcelable device: with one the screen edits that device's main table entry, and without one it
 * clears the shared Constant wrapper lists and starts a new remote under the passed device id.
 * Both boards load from the Constant lists when they report init. Every change to their wrappers
 * calls wrapperDataChange, which shows Save and Learning only while at least one wrapper exists.
 * Saving runs in DBTask off the UI thread and writes the name plus each wrapper's key, code and
 * cell, tagged with page 1 or 2.
 */
package com.eltera.buzzi.addir;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRHandler;
import com.eltera.buzzi.ui.adapter.IRLearning1PagerAdapter;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Device;

public class FIRLearning1Activity extends FragmentActivity implements View.OnClickListener,
		Board.OnControllWapperListener {
	private final String TAG = getClass().getSimpleName();
	private Context mContext;

	private TextView backTxt;
	private TextView nextTxt;

	private EditText mDeviceNameView;

	private Board mBoard;
	private Board mBoard2;
	private TextView tvLearning;
	private Button btnArrowLeft;
	private Button btnArrowRight;
	private ImageView btn1ndPage;
	private ImageView btn2ndPage;

	private Device mDevice;
	private String mDeviceId;
	private String mDeviceName;
	private String mMainTableId;

	private IRHandler mIRHandler;

	private ViewPager pgrIrLearning;
	private IRLearning1PagerAdapter pagerAdapter;

	/**
	 * currPage is the board on screen (1 or 2) and is passed to the learning screen; currIndx is
	 * the pager position, which the page listener and the arrow buttons keep in step with the
	 * pager.
	 */
	private int currPage;
	private int currIndx;

	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_learning1_layout);

		mContext = this;
		mIRHandler = new IRHandler();

		backTxt = (TextView) findViewById(R.id.backTxt);
		nextTxt = (TextView) findViewById(R.id.nextTxt);
		TextView txtTitle = (TextView) findViewById(R.id.titleTxt);
		mDeviceNameView = (EditText) findViewById(R.id.ir_device_name);
		mBoard = (Board) findViewById(R.id.board);
		mBoard2 = (Board) findViewById(R.id.board2);
		tvLearning = (TextView) findViewById(R.id.tvLearning);
		btnArrowLeft = (Button) findViewById(R.id.btn_ir_learning_left);
		btnArrowRight = (Button) findViewById(R.id.btn_ir_learning_right);
		btn1ndPage = (ImageView) findViewById(R.id.btn1ndPage);
		btn2ndPage = (ImageView) findViewById(R.id.btn2ndPage);
		pgrIrLearning = (ViewPager) findViewById(R.id.pgr_ir_learning);

		// The "device" extra picks edit or add mode; mDevice stays null in add mode, and
		// saveIRLearning later reads that as isEdit false.
		mDevice = (Device) getIntent().getParcelableExtra("device");
		if (mDevice != null) {
			mDeviceId = mDevice.getGid();
			mDeviceNameView.setText(mDevice.getName());
			mMainTableId = mDevice.getRCMainId();
			txtTitle.setText(R.string.device_setting_edit);
		} else {
			mDeviceId = getIntent().getStringExtra("key_device_id");
			// In add mode the shared lists are reset so the boards' onInit callbacks get null
			// instead of a previous remote's wrappers.
			Constant.controllWappers = null;
			Constant.controllWappers2 = null;
			txtTitle.setText(R.string.add_ir_rc);
		}
		Log.d(TAG, "onCreate mDeviceId:" + mDeviceId);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both boards redraw each time the screen returns to the front, for example when coming
		// back from the learning screen.
		mBoard.updateDraw();
		mBoard2.updateDraw();
	}

	private void init() {
		mBoard.setIRHandler(mIRHandler);
		mBoard2.setIRHandler(mIRHandler);

		mBoard.setOnControllWapperListener(this);
		mBoard2.setOnControllWapperListener(this);

		backTxt.setOnClickListener(this);
		nextTxt.setOnClickListener(this);
		btn1ndPage.setOnClickListener(this);
		btn2ndPage.setOnClickListener(this);
		btnArrowLeft.setOnClickListener(this);
		btnArrowRight.setOnClickListener(this);
		tvLearning.setOnClickListener(this);

		// Save and Learning stay hidden until wrapperDataChange reports at least one wrapper.
		tvLearning.setVisibility(View.INVISIBLE);
		nextTxt.setVisibility(View.GONE);

		mBoard.setOnInit(new Board.BoardListenner() {

			@Override
			public void onInit() {
				Log.d(TAG, "mBoard OnInit");
				mBoard.setBoard(Constant.controllWappers);
			}
		});

		mBoard2.setOnInit(new Board.BoardListenner() {

			@Override
			public void onInit() {
				Log.d(TAG, "mBoard2 OnInit:" + btn1ndPage.getVisibility());
				mBoard2.setBoard(Constant.controllWappers2);
				// btn1ndPage is visible only while page 2 is current, so board 2 hides itself
				// after init whenever page 1 is showing.
				if (btn1ndPage.getVisibility() != View.VISIBLE) {
					mBoard2.setVisibility(View.GONE);
				}
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new IRLearning1PagerAdapter(fm);
		pgrIrLearning.setAdapter(pagerAdapter);
		pgrIrLearning.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes update currIndx, so the arrow buttons step from the page the user
				// actually sees.
				currIndx = position;
				setBtnArrowBackground(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pgrIrLearning.setCurrentItem(0);
		currIndx = pgrIrLearning.getCurrentItem();

		currPage = 1;
		Log.i(TAG, "init() currPage=" + currPage);

	}

	/**
	 * An empty name stops the save and shows an info dialog; otherwise DBTask runs in edit mode
	 * exactly when a device was passed in.
	 */
	private void saveIRLearning() {
		boolean isEdit;
		if (mDevice != null) {
			isEdit = true;
		} else {
			isEdit = false;
		}

		mDeviceName = mDeviceNameView.getText().toString();
		if (mDeviceName != null && !mDeviceName.isEmpty()) {
			new DBTask(isEdit).execute();
		} else {
			showDialogForInfo(R.string.dialog_ir_learning_name_empty);
		}
	}

	/**
	 * Total keys on both boards; for example 3 on page 1 and 2 on page 2 gives 5, which enables
	 * Save and Learning.
	 */
	private int getWrapperCount() {
		return mBoard.controllWappers.size() + mBoard2.controllWappers.size();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTxt:
			// Leaving with unset data asks first; choosing Cancel in that dialog leads on to the
			// save confirmation.
			if (mIRHandler.hasDataNotSet(mBoard.controllWappers, mBoard2.controllWappers)) {
				showDialogForConfirm(R.string.dialog_ir_learning_cancel_confirm);
			} else {
				finishAndRelease();
			}
			break;
		case R.id.nextTxt:
			showDialogForConfirm(R.string.dialog_ir_learning_save_confirm);
			break;
		case R.id.btn2ndPage:
			mBoard.setVisibility(View.GONE);
			mBoard2.setVisibility(View.VISIBLE);
			btn2ndPage.setVisibility(View.GONE);
			btn1ndPage.setVisibility(View.VISIBLE);
			currPage = 2;
			Log.i(TAG, "click btn2ndPage: currPage=" + currPage);
			break;
		case R.id.btn1ndPage:
			mBoard2.setVisibility(View.GONE);
			mBoard.setVisibility(View.VISIBLE);
			btn1ndPage.setVisibility(View.GONE);
			btn2ndPage.setVisibility(View.VISIBLE);
			currPage = 1;
			Log.i(TAG, "click btn1ndPage: currPage=" + currPage);
			break;
		case R.id.tvLearning:
			// Learning needs at least one wrapper. It copies both lists and the typed name into
			// Constant, where the learning screen reads them, and passes currPage so that screen
			// opens on the same board.
			if (getWrapperCount() > 0) {
				Constant.controllWappers = mBoard.controllWappers;
				Constant.controllWappers2 = mBoard2.controllWappers;
				Constant.deviceName = mDeviceNameView.getText().toString();

				Intent intent = new Intent(this, FIRLearning2Activity.class);
				intent.putExtra("key_device_id", mDeviceId);
				intent.putExtra("key_current_page", currPage);
				startActivity(intent);
			}
			break;
		case R.id.btn_ir_learning_left:
			// currIndx stays within 0 to count minus 1; with 3 pages the right arrow at index 2
			// does nothing.
			if (currIndx > 0) {
				currIndx--;
				setBtnArrowBackground(currIndx);
				pgrIrLearning.setCurrentItem(currIndx);
			}
			break;
		case R.id.btn_ir_learning_right:
			if (currIndx < pagerAdapter.getCount() - 1) {
				currIndx++;
				setBtnArrowBackground(currIndx);
				pgrIrLearning.setCurrentItem(currIndx);
			}
			break;
		default:
			break;
		}
	}

	private void showFailedToast(boolean isEdit) {
		if (isEdit) {
			Toast.makeText(this, R.string.ir_learning_edit_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.ir_learning_save_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One dialog serves two messages. For the save message, OK saves and Cancel leaves without
	 * saving. For the cancel message, OK only closes the dialog and Cancel opens the save message.
	 */
	private void showDialogForConfirm(final int message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (message == R.string.dialog_ir_learning_save_confirm) {
					saveIRLearning();
				}
			}
		});

		alertDialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (message == R.string.dialog_ir_learning_save_confirm) {
					finishAndRelease();
				} else if (message == R.string.dialog_ir_learning_cancel_confirm) {
					showDialogForConfirm(R.string.dialog_ir_learning_save_confirm);
				}
			}
		});
		alertDialog.setCancelable(true).show();
	}

	/**
	 * Only the success message closes the screen on OK; other info messages just close the dialog.
	 */
	private void showDialogForInfo(final int message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (message == R.string.dialog_message_successfully) {
					finishAndRelease();
				}
			}
		});
		alertDialog.setCancelable(true).show();
	}

	/**
	 * The progress dialog is created on first use and reused after that.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(FIRLearning1Activity.this);
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The last position is checked first, so with a single page, position 0 gets the right _d and
	 * left _n drawables.
	 */
	private void setBtnArrowBackground(int pos) {
		if (pos == pagerAdapter.getCount() - 1) {
			btnArrowRight.setBackgroundResource(R.drawable.btn_arrow_right_d);
			btnArrowLeft.setBackgroundResource(R.drawable.btn_arrow_left_n);
		} else if (pos == 0) {
			btnArrowRight.setBackgroundResource(R.drawable.btn_arrow_right_n);
			btnArrowLeft.setBackgroundResource(R.drawable.btn_arrow_left_d);
		} else {
			btnArrowRight.setBackgroundResource(R.drawable.btn_arrow_right_n);
			btnArrowLeft.setBackgroundResource(R.drawable.btn_arrow_left_n);
		}
	}

	private void finishAndRelease() {
		if (mDevice == null) {

		}
		finish();
	}

	/**
	 * Writes the remote while the progress dialog is up and reports the outcome on the UI thread.
	 */
	private class DBTask extends AsyncTask<Void, Void, Boolean> {
		private boolean isEdit;

		public DBTask(boolean edit) {
			isEdit = edit;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			if (result) {
				if (isEdit) {
					Toast.makeText(mContext, R.string.ir_learning_edit_success, Toast.LENGTH_SHORT).show();
					finishAndRelease();
				} else {
					showDialogForInfo(R.string.dialog_message_successfully);
				}
			} else {
				showFailedToast(isEdit);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				AddIRDBHelper IR_DB = new AddIRDBHelper(mContext);
				// Edit renames the entry and deletes its keys, so the loops below rewrite the
				// whole set. Add inserts a new entry and queries its id back, because every
				// addIrKey call needs it.
				if (isEdit) {
					IR_DB.updateIrName(mDeviceName, mMainTableId);
					IR_DB.deleteIrKey(mMainTableId);
				} else {
					IR_DB.addIrMainTable(mDeviceId, mDeviceName, null, null, null, "1");
					mMainTableId = IR_DB.queryIdToAddMainId(mDeviceId, mDeviceName, "1");
				}
				Log.d(TAG, "saveIRLearning count:" + getWrapperCount() + ", mDeviceName:" + mDeviceName
						+ ", mMainTableId:" + mMainTableId);
				// The last argument records the board the key belongs to (1 or 2); getI and getJ
				// give its cell position.
				for (int i = 0; i < mBoard.controllWappers.size(); i++) {
					IR_DB.addIrKey(mMainTableId, String.valueOf(mBoard.controllWappers.get(i).getKeyId()),
							mBoard.controllWappers.get(i).getKeyCode(), mBoard.controllWappers.get(i).getCell()
									.getI(), mBoard.controllWappers.get(i).getCell().getJ(), 1);
				}
				for (int i = 0; i < mBoard2.controllWappers.size(); i++) {
					IR_DB.addIrKey(mMainTableId, String.valueOf(mBoard2.controllWappers.get(i).getKeyId()),
							mBoard2.controllWappers.get(i).getKeyCode(), mBoard2.controllWappers.get(i).getCell()
									.getI(), mBoard2.controllWappers.get(i).getCell().getJ(), 2);
				}
				result = true;
			} catch (Exception e) {
				Log.e(TAG, "DBTask Exception e:" + e);
				return false;
			}
			return result;
		}
	}

	@Override
	public void wrapperDataChange() {
		if (getWrapperCount() > 0) {
			backTxt.setText(getResources().getString(R.string.btn_cancel));
			nextTxt.setText(getResources().getString(R.string.btn_save));
			nextTxt.setVisibility(View.VISIBLE);
			tvLearning.setVisibility(View.VISIBLE);
		} else {
			backTxt.setText(getResources().getString(R.string.btn_back));
			nextTxt.setVisibility(View.GONE);
			tvLearning.setVisibility(View.INVISIBLE);
		}
	}
}
