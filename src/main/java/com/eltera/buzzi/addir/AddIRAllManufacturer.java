/*
 * Shows every brand for the chosen device version as a single-choice list and remembers which row
 * is highlighted. The host activity reads the choice with getManufacturerName when Next is
 * pressed. Each onResume starts a thread that loads brands through DatabaseUtils and posts
 * progress and result messages to UIHandler, which updates the list on the main thread. The
 * handler holds the fragment through a weak reference, so once the fragment is collected, its
 * messages are ignored.
 */
package com.eltera.buzzi.addir;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.adapter.ChooseManufacturerAdapter;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRBrand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AddIRAllManufacturer extends Fragment implements AdapterView.OnItemClickListener {
	private final String TAG = getClass().getSimpleName();
	private ListView mListView;
	private ArrayList<String> mListData;
	private UIHandler mUIHandler;
	private ChooseManufacturerAdapter  mChooseManufacturerAdapter;
	private ProgressDialog mProgressDialog;
	private String mDeviceVer;
	/**
	 * Index into mListData. It starts at 0, so the first brand is returned when nothing has been
	 * tapped. With an empty list, get throws IndexOutOfBoundsException.
	 */
	private int mManufacturerIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// getArguments() must be set before the fragment is created; AddIR always sets it before
		// showing this fragment.
		mDeviceVer = getArguments().getString("key_device_ver");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_select_all_brand, container, false);
		mListView = (ListView)view.findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		// Recreated with each view, which also resets the selection to the first row.
		mUIHandler = new UIHandler(this);
		mListData = new ArrayList<String>();
		mManufacturerIndex = 0;
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getAllBrandList();
	}
	
	public String getManufacturerName() {
		String str = mListData.get(mManufacturerIndex);
		Log.d(TAG, str);
		return str;
	}
	
	private void getAllBrandList() {
		Thread mThread = new Thread() {

			@Override
			public void run() {
				// The show, result and dismiss messages are handled in the order they were sent,
				// so the dialog closes only after the list is filled.
				mUIHandler.sendEmptyMessage(Action.SHOW_PROGRESS_DIALOG.ordinal());

				ArrayList<IRBrand> resultList = new ArrayList<IRBrand>();

				resultList = DatabaseUtils.getAllBrandList(getActivity(), mDeviceVer);
				Message message = new Message();
				message.what = Action.GET_ALL_BRAND_LIST_RESULT.ordinal();
				message.obj = resultList;
				mUIHandler.sendMessage(message);
				mUIHandler.sendEmptyMessage(Action.DISMISS_PROGRESS_DIALOG.ordinal());
			}
			
		};
		mThread.start();
	}
	
	private void setListData(ArrayList<IRBrand> resultList) {
		// A null result leaves the previous list as it was.
		if (resultList != null) {
			mListData.clear();
			for(IRBrand mode:resultList) {
				mListData.add(mode.getName());
			}
		}
	}
	
	private void showBrandList() {
		// An empty list installs no adapter, so no row can be tapped.
		if (mListData != null && mListData.size() > 0) {
			mChooseManufacturerAdapter = new ChooseManufacturerAdapter(getActivity(), mListData, mManufacturerIndex);
			mListView.setAdapter(mChooseManufacturerAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mManufacturerIndex = position;
		
		// Moves the adapter's highlight to the tapped row and redraws it.
		mChooseManufacturerAdapter.updateIndex(mManufacturerIndex);
		mChooseManufacturerAdapter.notifyDataSetChanged();
	}
	
	private void showProgressDialog() {
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	private static class UIHandler extends Handler {
		private final WeakReference<AddIRAllManufacturer> mActivity;
		
		public UIHandler(AddIRAllManufacturer activity) {
			mActivity = new WeakReference<AddIRAllManufacturer>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final AddIRAllManufacturer activity = mActivity.get();
			if (activity != null) {
				if (msg.what == Action.GET_ALL_BRAND_LIST_RESULT.ordinal()) {
					activity.setListData((ArrayList<IRBrand>) msg.obj);
					activity.showBrandList();
				} else if (msg.what == Action.SHOW_PROGRESS_DIALOG.ordinal()) {
					activity.showProgressDialog();
				} else if (msg.what == Action.DISMISS_PROGRESS_DIALOG.ordinal()) {
					activity.dismissProgressDialog();
				}
			}
		}
	}
	
	private enum Action {
		SHOW_PROGRESS_DIALOG,
		DISMISS_PROGRESS_DIALOG,
		GET_ALL_BRAND_LIST_RESULT
	}

}
