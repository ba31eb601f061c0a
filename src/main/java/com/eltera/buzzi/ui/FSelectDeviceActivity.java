/*
 * On each resume, a background thread starts a Wi-Fi lookup through WifiUtility and polls the scan
 * results until they are non-empty or three polls have run. The thread posts messages to
 * UIHandler, which shows the progress dialog, fills the cover flow with SSIDs and then dismisses
 * the dialog on the main thread. The cover flow selection is stored in the adapter. The Next image
 * sends the selected SSID to FConnectNewDeviceActivity under KEY_SSID.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowSampleAdapter;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.utils.WifiUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FSelectDeviceActivity extends Activity {
	/**
	 * Intent extra key under which the chosen SSID is passed on.
	 */
	public final static String KEY_SSID = "key_ssid";
	private FancyCoverFlowSampleAdapter fancyCoverFlowAdapter;
	private FancyCoverFlow fancyCoverFlow;
	private ArrayList<String> mListData = new ArrayList<String>();
	private ImageView mNextStepView;
	private ProgressDialog mProgressDialog; 

	/**
	 * Milliseconds slept before each poll: 5 * 1000 = 5000.
	 */
	private static final int WAITING_TIME_GET_WIFI = 5 * 1000;
	/**
	 * Poll limit; with an empty result every time, the thread gives up after 3 * 5000 ms = 15 s.
	 */
	private static final int RETRY_WIFI_MAX_COUNT = 3;

	/**
	 * Created during construction, so it posts to the thread that constructs the activity.
	 */
	private UIHandler mUIHandler = new UIHandler(this);

	/**
	 * Messages carry these constants' ordinals; sender and handler both use ordinal(), so they
	 * stay consistent if the order changes.
	 */
	private enum Action {
		SHOW_PROGRESS_DIALOG,
		DISMISS_PROGRESS_DIALOG,
		GET_WIFI_LIST_RESULT,
	}

	private static class UIHandler extends Handler {
		/**
		 * Weak, so a pending message does not keep a finished activity alive; once it is
		 * collected, messages are ignored.
		 */
		private final WeakReference<FSelectDeviceActivity> mActivity;

		public UIHandler(FSelectDeviceActivity activity){
			mActivity = new WeakReference<FSelectDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final FSelectDeviceActivity activity = mActivity.get();

			if (activity != null) {
				if (msg.what == Action.GET_WIFI_LIST_RESULT.ordinal()) {
					// msg.obj is the scan result list posted by getBuzziList.
					activity.setListData((List<ScanResult>) msg.obj);
					activity.showBuzziList();
				} else if (msg.what == Action.SHOW_PROGRESS_DIALOG.ordinal()) {
					activity.showProgressDialog();
				} else if (msg.what == Action.DISMISS_PROGRESS_DIALOG.ordinal()) {
					activity.dismissProgressDialog();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_device);
		setActionBar();
		findViews();
	}

	private void findViews() {
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		// Next hands on the access point that the cover flow has selected.
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the position in the adapter so the Next listener can read it back through
				// getSelectedPosition.
				fancyCoverFlowAdapter.updateSelectedPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mNextStepView = (ImageView) findViewById(R.id.next_step_btn);
		mNextStepView.setOnClickListener(mNextClickListener);

		ImageView nextBtn = (ImageView) findViewById(R.id.next);
		ImageView prevBtn = (ImageView) findViewById(R.id.previous);

		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setActionBar() {
		TextView actionBarLeftBtn = (TextView) findViewById(R.id.tvABLeft);
		actionBarLeftBtn.setText(R.string.bar_cancel_btn);
		actionBarLeftBtn.setOnClickListener(mCancelClickListener);

		TextView actionBarTitle = (TextView) findViewById(R.id.tvABTitle);
		// Only the left action bar text stays visible, labelled as cancel.
		actionBarTitle.setVisibility(View.GONE);

		TextView actionBarRightBtn = (TextView) findViewById(R.id.tvABRight);
		actionBarRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The scan reruns on every resume, including on return from the next screen.
		getBuzziList();
	}

	private void setListData(List<ScanResult> resultList) {
		// A null result keeps the previous SSIDs; an empty result clears them.
		if (resultList != null) {
			mListData.clear();
			for (ScanResult scanResult : resultList) {
				mListData.add(scanResult.SSID);
			}
		}
	}

	private void showBuzziList() {
		// The adapter is only created when at least one SSID exists; otherwise it stays null and
		// Next is made unclickable.
		if (mListData != null && mListData.size() > 0) {
			fancyCoverFlowAdapter = new FancyCoverFlowSampleAdapter(this, mListData);
			fancyCoverFlowAdapter.setIR(true);
			fancyCoverFlow.setAdapter(fancyCoverFlowAdapter);
			fancyCoverFlow.setUnselectedAlpha(1.0f);
			fancyCoverFlow.setUnselectedSaturation(0.0f);
			fancyCoverFlow.setUnselectedScale(0.5f);
			fancyCoverFlow.setSpacing(10);
			fancyCoverFlow.setMaxRotation(0);
			fancyCoverFlow.setScaleDownGravity(0.7f);
			fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
			mNextStepView.setClickable(true);
		} else {
			mNextStepView.setClickable(false);
		}
	}

	private void getBuzziList() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				mUIHandler.sendEmptyMessage(Action.SHOW_PROGRESS_DIALOG.ordinal());
				
				// Starts the lookup; the results are read separately in the polling loop below.
				WifiUtility.getAndroidBUZZIWifiList(getApplicationContext());
				int count = 0;
				boolean isFinish = false;
				List<ScanResult> scanResultList = new ArrayList<ScanResult>();
				// Example: if the results first arrive on the second poll, the loop ends after
				// about 10 s; if no poll returns results, an empty list is posted after the third
				// poll.
				do {
					SystemClock.sleep(WAITING_TIME_GET_WIFI);
					scanResultList = WifiUtility.getWifiScanResults();
					if (scanResultList.size() > 0)
						isFinish = true;

					count++;
					if (count >= RETRY_WIFI_MAX_COUNT) {
						isFinish = true;
					}
				} while (!isFinish);

				// The result is posted before the dismiss message, and the handler processes them
				// in that order, so the list is filled before the dialog closes.
				Message message = new Message();
				message.what = Action.GET_WIFI_LIST_RESULT.ordinal();
				message.obj = scanResultList;
				mUIHandler.sendMessage(message);
				
				mUIHandler.sendEmptyMessage(Action.DISMISS_PROGRESS_DIALOG.ordinal());

			}
		};
		thread.start();
	}

	private void showProgressDialog() {
		// Created once on first use and reused by later scans.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(FSelectDeviceActivity.this);
		}		
		mProgressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	// On click listener of Cancel button
	private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	// On click listener of Next button
	private View.OnClickListener mNextClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// With no adapter there is no list yet, so there is no SSID to pass on.
			if (fancyCoverFlowAdapter == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), FConnectNewDeviceActivity.class);
			Log.d("XXXX", "mListData=" + mListData.get(fancyCoverFlowAdapter.getSelectedPosition()));
			try {
				// Passes the SSID at the position recorded by the cover flow's selection listener.
				intent.putExtra(KEY_SSID, mListData.get(fancyCoverFlowAdapter.getSelectedPosition()));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			startActivity(intent);
		}
	};

}
