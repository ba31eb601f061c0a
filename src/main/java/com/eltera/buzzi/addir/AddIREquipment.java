/*
 * Shows the equipment types for an infrared remote in a cover-flow picker and reports the choice
 * to the host activity. Each onResume starts a worker thread that loads the list through
 * DatabaseUtils, drops one entry by index, and posts the result to UIHandler. On the main thread,
 * UIHandler fills mListData, sets the adapter, and shows and hides a progress dialog. The next
 * button passes the name at the picker's selected position to the host's
 * OnEquipmentSelectedListener. The other button offers to switch to FIRLearning1Activity instead.
 */
package com.eltera.buzzi.addir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowSampleAdapter;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRDevice;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddIREquipment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Each constant's ordinal() serves as Message.what for the worker thread and is matched the
	 * same way in UIHandler.
	 */
	private enum Action {
		SHOW_PROGRESS_DIALOG, DISMISS_PROGRESS_DIALOG, GET_EQUIPMENT_LIST_RESULT
	}

	public static final int MORE_EQUIPMENT = 1;
	public static final int NEXT_STEP = 2;
	private final String TAG = getClass().getSimpleName();
	private String mDeviceId;
	private String mDeviceVer;
	private ArrayList<String> mListData;
	private ImageView mNextStepView;
	private Context mContext;

	private FancyCoverFlow mFancyCoverFlow;
	private UIHandler mUIHandler;
	private OnEquipmentSelectedListener mCallback;
	private ProgressDialog mProgressDialog;

	public interface OnEquipmentSelectedListener {
		public void OnEquipmentSelected(int step, String equipment_name);
	}

	/**
	 * Fails early with a clearer ClassCastException if the host lacks OnEquipmentSelectedListener,
	 * since onClick calls mCallback without checking it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnEquipmentSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnEquipmentSelectedListener");
		}
	}

	/**
	 * Arguments must be set, and mDeviceVer must be non-null because the worker thread calls
	 * equals on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceVer = getArguments().getString("key_device_ver");
		mContext = getActivity().getApplicationContext();
		mDeviceId = getArguments().getString("key_device_id");
		Log.d(TAG, "onCreate mDeviceId:" + mDeviceId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");

		View root = inflater.inflate(R.layout.activity_select_ir_equipment,
				container, false);

		mFancyCoverFlow = (FancyCoverFlow) root
				.findViewById(R.id.fancyCoverFlow);
		mNextStepView = (ImageView) root.findViewById(R.id.next_step_btn);
		ImageView mAddEquipment = (ImageView) root
				.findViewById(R.id.other_device_btn);
		mNextStepView.setOnClickListener(this);
		mAddEquipment.setOnClickListener(this);
		mFancyCoverFlow.setOnItemSelectedListener(this);
		// Created on the main thread, so its messages are handled on the UI thread.
		mUIHandler = new UIHandler(this);
		mListData = new ArrayList<String>();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list reloads each time the fragment returns to the front.
		// setListData clears before refilling, so no names are duplicated.
		getEquipmentList();
	}

	private void getEquipmentList() {
		Thread thread = new Thread() {

			@Override
			public void run() {

				mUIHandler.sendEmptyMessage(Action.SHOW_PROGRESS_DIALOG
						.ordinal());

				ArrayList<IRDevice> mIRList = new ArrayList<IRDevice>();

				mIRList = DatabaseUtils.getAllDevicesList(getActivity(),
						mDeviceVer);

				// The removed index depends on the version: 6 for "device_ver_tw", otherwise 5.
				// The list must be longer than that index, or remove throws
				// IndexOutOfBoundsException on this thread.
				if (mDeviceVer.equals("device_ver_tw")) {

					mIRList.remove(6);
				} else {
					mIRList.remove(5);
				}
				// Messages are queued as SHOW, RESULT, DISMISS, so the dialog closes only after
				// the picker has been filled.
				Message message = new Message();
				message.what = Action.GET_EQUIPMENT_LIST_RESULT.ordinal();
				message.obj = mIRList;
				mUIHandler.sendMessage(message);

				mUIHandler.sendEmptyMessage(Action.DISMISS_PROGRESS_DIALOG
						.ordinal());
			}
		};
		thread.start();
	}

	private void setListData(ArrayList<IRDevice> mIRList) {
		// A null list leaves the previous names in place.
		if (mIRList != null) {
			mListData.clear();
			for (IRDevice scanResult : mIRList) {
				mListData.add(scanResult.getName());
			}
			Log.i(TAG, "size=" + mIRList.size());
		}
	}

	/**
	 * With no names, the adapter is not set and the next button is made unclickable.
	 */
	private void showDeviceList() {
		if (mListData != null && mListData.size() > 0) {
			FancyCoverFlowSampleAdapter mFancyCoverFlowAdapter = new FancyCoverFlowSampleAdapter(
					getActivity(), mListData);
			mFancyCoverFlowAdapter.setIR(false);
			mFancyCoverFlowAdapter.setIsMultiSelect(false);
			mFancyCoverFlow.setAdapter(mFancyCoverFlowAdapter);
		} else {
			mNextStepView.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			// The position indexes mListData directly, which matches because the adapter was built
			// from that same list in the same order.
			String equipmentName = mListData.get(mFancyCoverFlow
					.getSelectedItemPosition());
			mCallback.OnEquipmentSelected(NEXT_STEP, equipmentName);
			Log.d(TAG, "equipmentName " + equipmentName);
			break;

		case R.id.other_device_btn:
			showDialog(
					getResources().getString(R.string.dialog_ir_equipment_title),
					getResources().getString(R.string.dialog_ir_equipment_info));
			break;
		default:
			break;

		}
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private void showDialog(String title, String content) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(title);
		alertDialog.setMessage(content);

		// set the postive btn
		alertDialog
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent mIntent = new Intent();
								mIntent.setClass(mContext,
										FIRLearning1Activity.class);
								// Needed because the activity is started from the application
								// context rather than an activity; the host activity is then
								// finished.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mIntent.putExtra("key_device_id",
										mDeviceId);
								mContext.startActivity(mIntent);
								getActivity().finish();
							}
						})
				// set negative btn
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setCancelable(true).show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// getChildCount covers only the views currently laid out, so every visible item gets the
		// normal background before the selected one gets the pressed background.
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).findViewById(R.id.buzzi_image_bg)
					.setBackgroundResource(R.drawable.btn_device_item_focus_n);
		}

		view.findViewById(R.id.buzzi_image_bg).setBackgroundResource(
				R.drawable.btn_device_item_focus_p);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Static with a weak reference, so queued messages don't keep the fragment alive. Once the
	 * fragment is gone, messages are ignored.
	 */
	private static class UIHandler extends android.os.Handler {

		private final WeakReference<AddIREquipment> mActivity;

		public UIHandler(AddIREquipment activity) {
			mActivity = new WeakReference<AddIREquipment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddIREquipment activity = mActivity.get();
			if (activity != null) {
				if (msg.what == Action.GET_EQUIPMENT_LIST_RESULT.ordinal()) {
					@SuppressWarnings("unchecked")
					ArrayList<IRDevice> mList = (ArrayList<IRDevice>) msg.obj;
					activity.setListData(mList);
					activity.showDeviceList();
				} else if (msg.what == Action.SHOW_PROGRESS_DIALOG.ordinal()) {
					activity.showProgressDialog();
				} else if (msg.what == Action.DISMISS_PROGRESS_DIALOG.ordinal()) {
					activity.dismissProgressDialog();
				}
			}
		}
	}

}
