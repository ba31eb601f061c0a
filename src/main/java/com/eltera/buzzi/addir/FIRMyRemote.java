/*
 * Shows a device's learned infrared buttons on two boards and sends the matching command when one
 * is tapped. onCreate reads the Device from the launching intent, builds the IREvent and IRHandler
 * that both boards share, and wires up the views. Each onResume runs a background task that
 * reloads the device name and button list from storage into the static lists in Constant, split by
 * page. onPostExecute draws the first list on the main board and the second on a sliding drawer,
 * which is shown only when that list has entries. The right title button opens
 * FIRLearning1Activity with the same device, and coming back here triggers the reload.
 */
package com.eltera.buzzi.addir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addir.BoardResult.OnEventListener;
import com.eltera.buzzi.irhandler.IREvent;
import com.eltera.buzzi.irhandler.IRHandler;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Device;

import java.util.ArrayList;
import java.util.List;

public class FIRMyRemote extends Activity implements OnClickListener, OnEventListener {
	private String TAG = this.getClass().getSimpleName();
	private LinearLayout mContentView;
	private BoardResult boardResult;
	private BoardResult boardResult2;

	private Device mDevice;
	private RelativeLayout myRemoteLayout;
	private SlidingDrawer mSlidingDrawer;
	private ImageView mSlideButton;
	private RelativeLayout mContentLayout;
	/**
	 * Set once the drawer has blurred its background for the current opening, so later open
	 * callbacks skip the capture; the close listener clears it again.
	 */
	private boolean flag = false;// the marker which whether or not slide down
									// sliding up
	private Context context;
	private IREvent mIREvent;
	private ProgressDialog mProgressDialog;
	private TextView mTvTitle;
	private IRHandler m_iRHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_my_ir_remote_layout);
		context = this;
		// Must run before init, which reads mDevice for the title and hands m_iRHandler to both
		// boards.
		getBundle();
		init();
		// Runs after init because the listeners use the drawer and layout fields that init looks
		// up.
		slideDraw();
	}

	private void getBundle() {
		// The "device" extra is required: the next line and every later step call methods on
		// mDevice.
		mDevice = getIntent().getParcelableExtra("device");
		Log.d(TAG, "mDevice: " + mDevice);
		
		mIREvent = new IREvent(context, mDevice.getRCMainId());
		
		// One handler is shared by both boards and by the background task that sets each button's
		// drawable and size.
		m_iRHandler = new IRHandler(mDevice, mIREvent);
	}

	private void init() {
		ImageView m_imgLeft = (ImageView) findViewById(R.id.btn_left);
		m_imgLeft.setImageResource(R.drawable.back_selector);
		m_imgLeft.setOnClickListener(this);

		ImageView m_imgright = (ImageView) findViewById(R.id.btn_right);

		m_imgright.setVisibility(android.view.View.VISIBLE);
		m_imgright.setImageResource(R.drawable.edit_selector);
		myRemoteLayout = (RelativeLayout) findViewById(R.id.myRemoteLayout);
		
		m_imgright.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.title);
		Log.d(TAG, "mDevice.getName():" + mDevice.getName());
		mTvTitle.setText(mDevice.getName());
		String Version = Build.VERSION.RELEASE;
		// major Android version, the part before the first dot
		int v = Integer.parseInt(Version.split("\\.")[0]);
		// The edit button shows only on major version 4 or above, so "4.4.2" shows it and "2.3.7"
		// hides it.
		if (v >= 4) {
			m_imgright.setVisibility(View.VISIBLE);
		} else {
			m_imgright.setVisibility(View.INVISIBLE);
		}
		mSlideButton = (ImageView) findViewById(R.id.slideButton);
		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer);
		mContentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		mContentView = (LinearLayout) findViewById(R.id.contentView);

		ImageView btnDownSliding = (ImageView) findViewById(R.id.btnDown);
		btnDownSliding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		boardResult = (BoardResult) findViewById(R.id.boardResult__);
		boardResult.setPresentation(true);

		// Both boards report taps to onClickListener below, which turns them into IR commands.
		boardResult.setOnEventListener(this);
		boardResult.setIRHandler(m_iRHandler);

		boardResult2 = (BoardResult) findViewById(R.id.boardResult2__);
		boardResult2.setPresentation(true);
		boardResult2.setOnEventListener(this);
		boardResult2.setIRHandler(m_iRHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back to the front, so keys added in the learning
		// screen appear without restarting.
		new GetIRLearningKeyTask().execute();
	}

	private void slideDraw() {
		mSlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				mSlidingDrawer.setClickable(true);
				if (!flag) {
					mContentView.setVisibility(View.INVISIBLE);// 设置背景透明，否则
																// 在截图时会将投影引到bitmap中
					Bitmap bg = loadBitmapFromView(myRemoteLayout);
					mContentView.setVisibility(View.VISIBLE);
					// The captured bottom strip is blurred and set as the drawer content
					// background.
					Bitmap backg = Blur.fastblur(getApplicationContext(), bg,
							8);
					Drawable d = new BitmapDrawable(
							getResources(), backg);
					mContentLayout.setBackgroundDrawable(d);
					flag = !flag;
				}
			}
		});

		mSlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				mSlideButton.setVisibility(View.VISIBLE);
				mSlidingDrawer.setClickable(false);
				// Restores the plain background, and the reset flag makes the next opening capture
				// a fresh image.
				mContentLayout.setBackgroundResource(R.drawable.bg_dpad);
				flag = false;
			}
		});
	}

	/**
	 * Copies the bottom strip of v that is as tall as mContentLayout, using v's drawing cache. For
	 * example, with v 1000 px tall and mContentLayout 400 px, the strip starts at y 600 and takes
	 * 400 rows; the height expression reduces to mContentLayout's height. Both views must be laid
	 * out, and mContentLayout must not be taller than v.
	 */
	public Bitmap loadBitmapFromView(View v) {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);
		Bitmap b = Bitmap.createBitmap(
				v.getDrawingCache(),
				0,
				(v.getHeight() - mContentLayout.getHeight()),
				v.getWidth(),
				(v.getHeight() - (v.getHeight() - mContentLayout.getHeight())));
		v.setDrawingCacheEnabled(false);
		return b;
	}

	/**
	 * Results pass from doInBackground to onPostExecute through the static Constant lists, not
	 * through the return value, which is always null.
	 */
	private class GetIRLearningKeyTask extends
			AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// If storage returned no list, the boards draw whatever the Constant lists already
			// held.
			boardResult.drawGrid(Constant.controllWappers);
			boardResult2.drawGrid(Constant.controllWappers2);

			if (Constant.controllWappers2 != null
					&& Constant.controllWappers2.size() > 0) {
				mSlidingDrawer.setVisibility(View.VISIBLE);
			} else {
				mSlidingDrawer.setVisibility(View.GONE);
			}
			// The name was refreshed from the database in the background and is applied here on
			// the UI thread.
			mTvTitle.setText(mDevice.getName());
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			AddIRDBHelper IR_DB = new AddIRDBHelper(context);
			// The name read from the database replaces the one that came with the intent.
			mDevice.setName(IR_DB.queryIrName(mDevice.getRCMainId()));

			List<ControllWapper> wrappers = mIREvent.getPositionAndKeyId(
					context, mDevice.getRCMainId());

			if (wrappers != null) {
				// Fresh lists replace the old ones on each run, so buttons are not duplicated
				// across resumes.
				Constant.controllWappers = new ArrayList<ControllWapper>();
				Constant.controllWappers2 = new ArrayList<ControllWapper>();

				for (int i = 0; i < wrappers.size(); i++) {
					ControllWapper wrapper = wrappers.get(i);
					m_iRHandler.setDrawableIdAndSize(context, wrapper);
					
					// Page 2 entries go to the drawer board; any other page value, including 1,
					// goes to the main board.
					if (wrapper.getPage() == 2) {
						Constant.controllWappers2.add(wrapper);
					} else {
						Constant.controllWappers.add(wrapper);
					}
				}

				Log.d(TAG, "GetIRLearningKeyTask page1:"
						+ Constant.controllWappers.size());
				Log.d(TAG, "GetIRLearningKeyTask page2:"
						+ Constant.controllWappers2.size());
			} else {
				Log.d(TAG, "GetIRLearningKeyTask wappers null");
			}
			return null;
		}
	}

	private void showProgressDialog() {
		// Created on first use and reused on later resumes.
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
	public void onClick(View view) {
		int key = view.getId();
		switch (key) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, FIRLearning1Activity.class);
			// The learning screen gets the same Device this screen was opened with.
			intent.putExtra("device", mDevice);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onClickListener(ControllWapper wrapper) {
		if (wrapper != null) {
			// Sends the tapped button's key code to the device's gid; a null wrapper is only
			// logged.
			mIREvent.sendCommand(mDevice.getGid(), wrapper.getKeyCode(), "3");
		} else {
			Log.d(TAG, "onClickListener wrapper is null!!");
		}
	}
}
