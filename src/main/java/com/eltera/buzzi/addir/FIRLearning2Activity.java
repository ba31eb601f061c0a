/*
 * Runs the key learning step for the wrappers that the previous screen left in Constant, showing
 * them on two boards. A long press on a key asks the device over TLVCommand to learn that key's
 * code. onResume routes the TLV callback to mCallbackHandler, which stores a learned code in the
 * pressed wrapper and tells the current board whether learning worked. A hint with a close button
 * appears on entry and after each result, and a five-second timer hides it again. Hiding the hint
 * is also what enables the boards and the page buttons.
 */
package com.eltera.buzzi.addir;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRHandler;
import com.eltera.cloud.Define;
import com.eltera.cloud.TLVCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class FIRLearning2Activity extends Activity implements View.OnClickListener,
		BoardResult.OnLearning {

	/**
	 * The last long-pressed wrapper, which callback results apply to; it stays null before any
	 * press, so earlier callbacks are ignored.
	 */
	private ControllWapper mControllWapper;
	private BoardResult mBoardResult;
	private BoardResult mBoardResult2;
	/**
	 * The board that receives learning results; it follows the page on screen.
	 */
	private BoardResult mCurrentBoardResult;
	private TextView backTxt;
	private TextView nextTxt;
	private TextView titleTxt;
	private TextView tvLearning;
	private ImageView btn1ndPage;
	private ImageView btn2ndPage;
	private ImageView btnCancel;

	private IRHandler mIRHandler;
	private String mDeviceId;
	private int nowPage;
	private CountDownTimer mMsgInfoTimer;

	private String TAG = getClass().getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_learning2_layout);

		mIRHandler = new IRHandler();

		backTxt = (TextView) findViewById(R.id.backTxt);
		nextTxt = (TextView) findViewById(R.id.nextTxt);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		mBoardResult = (BoardResult) findViewById(R.id.boardResult);
		mBoardResult2 = (BoardResult) findViewById(R.id.boardResult2);
		tvLearning = (TextView) findViewById(R.id.tvLearning2);
		btn1ndPage = (ImageView) findViewById(R.id.btn1ndPage);
		btn2ndPage = (ImageView) findViewById(R.id.btn2ndPage);
		btnCancel = (ImageView) findViewById(R.id.btnCancel);

		// Both boards stay disabled until showMessageInfo hides the hint, so keys cannot be
		// pressed while it shows.
		mBoardResult.setBoardEnable(false);
		mBoardResult2.setBoardEnable(false);

		mDeviceId = getIntent().getStringExtra("key_device_id");
		// Defaults to page 1 when the extra is missing; any value other than 1 opens page 2 in
		// init.
		nowPage = getIntent().getIntExtra("key_current_page", 1);
		Log.i(TAG, "onCreate() nowPage=" + nowPage);

		init();
		setLearning();
	}

	@Override
	public void onResume() {
		super.onResume();

		TLVCommand.getInstance().setCallback(mCallbackHandler);
		mBoardResult.updateDraw();
		mBoardResult2.updateDraw();
	}

	@Override
	public void onPause() {
		// The TLV callback is cleared while this screen is not in front; onResume sets it again.
		TLVCommand.getInstance().setCallback(null);
		super.onPause();
	}

	private void init() {
		backTxt.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mBoardResult.setIRHandler(mIRHandler);
		mBoardResult2.setIRHandler(mIRHandler);
		mBoardResult.setOnLearning(this);
		mBoardResult2.setOnLearning(this);

		nextTxt.setVisibility(View.GONE);
		titleTxt.setText(R.string.ir_learning_screen1_learning);

		if (nowPage == 1) {
			mCurrentBoardResult = mBoardResult;
		} else {
			mBoardResult.setVisibility(View.GONE);
			mBoardResult2.setVisibility(View.VISIBLE);
			btn2ndPage.setVisibility(View.GONE);
			btn1ndPage.setVisibility(View.VISIBLE);
			mCurrentBoardResult = mBoardResult2;
		}
		showMessageInfo(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backTxt:
			// Checks the same shared lists the boards were drawn from.
			if (mIRHandler.hasDataNotSet(Constant.controllWappers,
					Constant.controllWappers2)) {
				showDialogForConfirm(R.string.dialog_ir_learning_cancel_confirm);
			} else {
				finish();
			}
			break;
		case R.id.btn2ndPage:
			mBoardResult.setVisibility(View.GONE);
			mBoardResult2.setVisibility(View.VISIBLE);
			btn2ndPage.setVisibility(View.GONE);
			btn1ndPage.setVisibility(View.VISIBLE);
			showMessageInfo(View.GONE);
			mCurrentBoardResult = mBoardResult2;
			break;
		case R.id.btn1ndPage:
			mBoardResult2.setVisibility(View.GONE);
			mBoardResult.setVisibility(View.VISIBLE);
			btn1ndPage.setVisibility(View.GONE);
			btn2ndPage.setVisibility(View.VISIBLE);
			showMessageInfo(View.GONE);
			mCurrentBoardResult = mBoardResult;
			break;
		case R.id.btnCancel:
			showMessageInfo(View.GONE);
			break;
		}

	}

	private void setLearning() {
		mBoardResult.drawGrid(Constant.controllWappers);
		mBoardResult2.drawGrid(Constant.controllWappers2);
	}

	/**
	 * VISIBLE restarts the timer; any other value hides the hint and enables the boards. The page
	 * button listeners are first attached here, so the page buttons do nothing until the hint has
	 * been hidden once.
	 */
	private void showMessageInfo(int visability) {
		tvLearning.setVisibility(visability);
		btnCancel.setVisibility(visability);
		if (visability == View.VISIBLE) {
			refreshTimer();
		} else {
			btn2ndPage.setClickable(true);
			mBoardResult.setBoardEnable(true);
			mBoardResult2.setBoardEnable(true);
			btn1ndPage.setOnClickListener(this);
			btn2ndPage.setOnClickListener(this);
		}
	}

	@Override
	public void suscess(int count) {
		showMessageInfo(View.VISIBLE);
		if (count == 2) {
			tvLearning.setText(R.string.ir_learning_screen2_learning_success);
		} else {
			tvLearning.setText(R.string.ir_learning_screen2_learning_fail);
		}
	}

	@Override
	public void onLongClickListener(ControllWapper controllWapper) {
		if (controllWapper != null) {
			mControllWapper = controllWapper;
			Log.d(TAG, "onLongClickListener send learning id:"
					+ mControllWapper.getKeyId() + ", mDeviceId:" + mDeviceId);
			// The reply arrives later through mCallbackHandler, which matches it against
			// mControllWapper.
			TLVCommand.getInstance().sendLearningKeyCode(mDeviceId,
					controllWapper.getKeyId());
		} else {
			Log.d(TAG, "onLongClickListener controllWapper is null");
		}
	}

	/**
	 * Here OK only closes the dialog, and Cancel leaves the screen for the cancel message.
	 */
	private void showDialogForConfirm(final int message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alertDialog.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (message == R.string.dialog_ir_learning_cancel_confirm) {
							finish();
						}
					}
				});
		alertDialog.setCancelable(true).show();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mCallbackHandler = new Handler() {
		// msg.what is compared with Define.CallbackState ordinals; only success and failure are
		// handled, and other states are ignored.
		public void handleMessage(Message msg) {
			int result = msg.what;
			if (mControllWapper != null) {
				if (result == Define.CallbackState.IR_LEARNING_SUCCESS.ordinal()) {
					// The board is told of success even when no payload came, in which case the
					// key code stays as it was.
					if (msg.obj != null) {
						parserJson((String) msg.obj);
					}
					mCurrentBoardResult.clearAnimation(true,
							mControllWapper.getCell());
				} else if (result == Define.CallbackState.IR_LEARNING_FAILURE.ordinal()) {
					mCurrentBoardResult.clearAnimation(false,
							mControllWapper.getCell());
				}
			}
		}
	};

	private void parserJson(String msg) {
		try {
			JSONObject jObject = new JSONObject(msg);
			// A code is taken only when the reply's key matches the pressed wrapper's id. A
			// missing field makes getString throw JSONException, which is caught below.
			if (jObject.getString("key") != null) {
				if (jObject.getString("key").equals(
						String.valueOf(mControllWapper.getKeyId()))) {
					mControllWapper.setKeyCode(jObject.getString("keycode")
							.trim());
					Log.d(TAG, "LEARNING key:" + jObject.getString("key")
							+ ", keyCode:" + mControllWapper.getKeyCode());
				}
			} else {
				Log.d(TAG, "LEARNING key=null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void cancelTimer() {
		if (mMsgInfoTimer != null) {
			Log.d(TAG, "cancelTimer");
			mMsgInfoTimer.cancel();
			mMsgInfoTimer = null;
		}
	}

	public void refreshTimer() {
		// Cancelling first keeps a single timer, so each new message gets the full five seconds.
		cancelTimer();
		Log.d(TAG, "create refreshTime thread");
		// Hides the message info again after five seconds
		mMsgInfoTimer = new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "Time out refreshTimer hide message info!");
				showMessageInfo(View.GONE);
				mMsgInfoTimer = null;
			}
		}.start();
	}
}
