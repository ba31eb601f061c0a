/*
 * Lists the devices held by TLVCommand in a cover-flow view so one can be picked as the
 * transmitter for a new IR remote, then reports the choice to the host activity. onResume rebuilds
 * the list and tells the host at once that nothing was selected when no device qualifies. Tapping
 * next counts the device's rows in the local IR_MAIN table and lets the device through only while
 * it has fewer than 5. The host also receives a version tag chosen from the device profile. A
 * one-second timer started in onCreate switches the next button to an animated image, and a tap
 * cancels the timer and restores the normal button.
 */
package com.eltera.buzzi.addir;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.IRSelectionAdapter;

import com.eltera.buzzi.R;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddIRTransmitter extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	public static final String KEY_SSID = "key_ssid";
	private final String TAG = getClass().getSimpleName();

	private FancyCoverFlow mFancyCoverFlow;
	private CountDownTimer mCountTimer;
	private ImageView mNextStepView;
	/**
	 * Devices shown by the cover flow; adapter positions match indexes in this list, which onClick
	 * relies on.
	 */
	private List<Device> mListData = new ArrayList<Device>();
	public OnIRSelectedListener mCallback;

	public interface OnIRSelectedListener {
		void onIRSelected(boolean hasSelected, Device device,
						  String action_type);
	}

	/**
	 * Fails at attach time with a readable message when the host activity cannot receive the
	 * selection callback.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnIRSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnIRSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the one-second countdown here; its onFinish expects mNextStepView to be set by
		// then.
		initTimer();
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View root = inflater.inflate(R.layout.activity_select_ir_transmitter,
				container, false);
		mFancyCoverFlow = (FancyCoverFlow) root
				.findViewById(R.id.fancyCoverFlow);
		mNextStepView = (ImageView) root.findViewById(R.id.next_step_btn);
		mNextStepView.setOnClickListener(this);
		mFancyCoverFlow.setOnItemSelectedListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		// The list is rebuilt on every resume, so devices that changed while paused show up.
		showBuzziList();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");

	}

	/**
	 * Keeps only non-null devices with a non-empty name whose profile customer does not start with
	 * the prefix checked below. An empty map or an empty result reports no selection instead of
	 * showing an empty list.
	 */
	private void showBuzziList() {
		Map<String, Device> globalDevices = TLVCommand.getInstance()
				.getGlobalDevices();
		if (globalDevices != null && globalDevices.size() > 0) {
			Device device;
			mListData = new ArrayList<Device>();
			// Copies the map values so they can be read by index, in the map's iteration order.
			ArrayList<Device> tmp = new ArrayList<Device>(globalDevices.values());
			for (int i = 0; i < tmp.size(); i++) {
				device = tmp.get(i);
				// skip lighting devices
				if (device != null && device.getProfile() != null
						&& device.getProfile().getCustomer() != null
						&& device.getProfile().getCustomer().indexOf("BUZZILGT") == 0) {
					continue;
				} else if (device != null && device.getName() != null
						&& device.getName().length() > 0) {
					mListData.add(device);
				}
			}

			if (mListData.size() <= 0) {
				mCallback.onIRSelected(false, null, null);
			} else {
				IRSelectionAdapter mFancyCoverFlowAdapter = new IRSelectionAdapter(
						getActivity(), mListData);
				mFancyCoverFlow.setAdapter(mFancyCoverFlowAdapter);
			}
		} else {
			mCallback.onIRSelected(false, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		Cursor cursor;
		// Stops a pending animation switch and puts back the normal next image before handling the
		// tap.
		mCountTimer.cancel();
		mNextStepView.setImageResource(R.drawable.btn_selector_next_step);
		AddIRDBHelper IR_DB = new AddIRDBHelper(getActivity());
		// Counts IR_MAIN rows whose _DeviceId equals the selected device's gid; the _id column is
		// enough for counting.
		SQLiteDatabase db = IR_DB.getReadableDatabase();
		String[] columns = { "_id" };
		String selection = String.format("%s=?",
				"_DeviceId");
		String[] selectionArgs = { mListData.get(
				mFancyCoverFlow.getSelectedItemPosition()).getGid() };

		Log.d(TAG,
				"onClick "
						+ mListData.get(
								mFancyCoverFlow.getSelectedItemPosition())
								.getGid());

		String groupBy = null;
		String having = null;
		String orderBy = null;

		// one buzzi may hold at most 5 IR remotes
		cursor = db.query("IR_MAIN", columns,
				selection, selectionArgs, groupBy, having, orderBy);
		if (cursor != null) {
			int count = cursor.getCount();
			Log.i(TAG, "count=" + String.valueOf(count));
			// A device with 4 rows passes and the host is called; with 5 or more only the limit
			// toast is shown.
			if (count < 5) {
				if (mListData.get(mFancyCoverFlow.getSelectedItemPosition())
						.getProfile() != null) {
					// The tag defaults to device_ver_us; only a profile with a non-null minimum
					// app version and IR revision "09" yields device_ver_tw.
					if (mListData.get(mFancyCoverFlow.getSelectedItemPosition())
							.getProfile().getMinAppVer() != null) {
						/** check IR status  **/
						if (mListData.get(mFancyCoverFlow.getSelectedItemPosition())
								.getProfile().getIRRevision().equals("09")) {
							mCallback.onIRSelected(true, mListData
									.get(mFancyCoverFlow.getSelectedItemPosition()),
									"device_ver_tw");
						} else {
							mCallback.onIRSelected(true, mListData
									.get(mFancyCoverFlow.getSelectedItemPosition()),
									"device_ver_us");
						}
					} else {
						mCallback.onIRSelected(true, mListData
								.get(mFancyCoverFlow.getSelectedItemPosition()),
								"device_ver_us");
					}
				} else {
					mCallback.onIRSelected(true, mListData
							.get(mFancyCoverFlow.getSelectedItemPosition()),
							"device_ver_us");
				}

				Log.i(TAG, "One BUZZI with less than 5 IR, got add new IR remote permission.");
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.toast_remind_ir_max),
						Toast.LENGTH_SHORT).show();
				Log.i(TAG, "One BUZZI with 5 IR, refused to add new IR remote.");
			}

			cursor.close();
		} else {
			Log.i(TAG, "query failure");
		}
		// The database and helper are closed on every path, including a null cursor.
		db.close();
		IR_DB.close();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {

		// Resets every attached child to the unfocused background, then marks only the selected
		// view as focused.
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i)
					.findViewById(R.id.buzzi_image_bg)
					.setBackgroundResource(
							R.drawable.btn_device_item_focus_n);
		}

		view.findViewById(R.id.buzzi_image_bg).setBackgroundResource(
				R.drawable.btn_device_item_focus_p);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void initTimer() {
		// Single-interval countdown: onTick does nothing, and onFinish runs once after one second
		// to swap in loading_button_next and start it, so that resource must be an
		// AnimationDrawable for the cast to work.
		mCountTimer = new CountDownTimer(1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "loading_button_next");
				mNextStepView.setImageResource(R.drawable.loading_button_next);
				((AnimationDrawable) mNextStepView.getDrawable()).start();
			}
		};
		mCountTimer.start();
	}

}
