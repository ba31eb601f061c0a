/*
 * Lets the user pick up to three paired devices to add to a group or a scene. A background task
 * first loads the connected peers and the global device map. After that, setData works out which
 * devices to show and which are already selected, and only then are the adapter and the back
 * listener attached. Pressing back returns the merged member list as RESULT_OK. Until loading
 * ends, back has no listener, so tapping it does nothing.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.adapter.ChooseDevicesAdapter;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FChooseDevicesActivity extends Activity implements
		View.OnClickListener {

	private final String TAG = FChooseDevicesActivity.class.getSimpleName();
	private ListView mListView;
	private ChooseDevicesAdapter mListAdapter;
	private ArrayList<Device> mMyDeviceList = new ArrayList<Device>();
	private ArrayList<Device> mDeviceList = new ArrayList<Device>();
	private TextView backTxt;

	public static final String FROM = "from";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DEVICE_LIST_OF_GROUP = "key_device_list_of_group";
	public static final String KEY_CANCEL_LIST_OF_GROUP = "key_cancel_list_of_group";

	Map<String, Boolean> mSelect = new HashMap<String, Boolean>();
	/**
	 * selectCount starts at the number of existing members, which includes members hidden from the
	 * list. For example, with three members already in the group, tapping any unselected row shows
	 * the limit toast.
	 */
	private int MAX_DEVICES = 3;
	private int selectCount = 0;
	List<Device> list;
	/**
	 * Maps a device gid to its Device. Shown devices and members are looked up here, so both lists
	 * hold the same Device instances, and remove() matches them.
	 */
	Map<String, Device> globalDevicesMap;
	private String from;
	
	Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		new GetConnectedPeerList().execute();
	}

	private void findViews() {
		setContentView(R.layout.choose_devices);
		backTxt = (TextView) findViewById(R.id.backTxt);
		TextView nextTxt = (TextView) findViewById(R.id.nextTxt);
		nextTxt.setVisibility(View.INVISIBLE);
		FontizeTextView titleTxt = (FontizeTextView) findViewById(R.id.titleTxt);
		mListView = (ListView) findViewById(R.id.listview);

		titleTxt.setText(R.string.choose_devices);
	}

	private void setData() {
		mMyDeviceList.clear();
		mDeviceList.clear();
		mSelect.clear();

		// Only peers that are in the global map and have a non-empty name are offered.
		for (Device d : list) {
			Device d2 = globalDevicesMap.get(d.getGid());

			if (d2 != null) {
				String name = d2.getName();
				if(name != null && name.length() > 0)
					mDeviceList.add(d2);
			}
		}

		ArrayList<String> myList = getIntent().getStringArrayListExtra(
				KEY_DEVICE_LIST_OF_GROUP);

		ArrayList<String> myCance = getIntent().getStringArrayListExtra(
				KEY_CANCEL_LIST_OF_GROUP);

		if (myList != null) {
			for (String gid : myList) {
				mMyDeviceList.add(globalDevicesMap.get(gid));
			}
		}

		// A device starts selected only if its gid appears in the incoming member list.
		for (int i = 0; i < mDeviceList.size(); i++) {
			mSelect.put(mDeviceList.get(i).getGid(), false);
			for (int j = 0; j < mMyDeviceList.size(); j++) {
				if (mDeviceList != null
						&& mDeviceList.get(i).getGid()
								.equals(mMyDeviceList.get(j).getGid())) {
					mSelect.put(mDeviceList.get(i).getGid(), true);
					break;
				}
			}
		}

		// The KEY_TYPE and FROM extras must be present, because equalsIgnoreCase and contains are
		// called on them without a null check.
		String type = getIntent().getStringExtra(KEY_TYPE);
		from = getIntent().getStringExtra(FROM);

		ArrayList<Device> tmpList = new ArrayList<Device>();
		tmpList.addAll(mDeviceList);

		// In group mode the cancel list must be present. A device stays in the list only if it
		// belongs to no group or its gid is in the cancel list. The loop runs over a copy so that
		// removing from mDeviceList is allowed.
		if (type.equalsIgnoreCase(TYPE.TYPE_GROUP)) {

			for (Device d : tmpList) {
				if (!myCance.contains(d.getGid()))
					if (d.getGroup() != null && !d.getGroup().equalsIgnoreCase(""))
						mDeviceList.remove(d);
			}

			// Current members whose gids are not in the cancel list are hidden. Their membership
			// still survives result(), because result() only touches devices that are shown.
			for (Device d : mMyDeviceList) {
				if (!myCance.contains(d.getGid())) {
					mDeviceList.remove(d);
				}
			}

		} else if (type.equalsIgnoreCase(TYPE.TYPE_SCENE)) {
			// In scene mode, devices that are already members are hidden. This leaves only
			// candidates for adding.
			for (Device d : tmpList) {
				if (mSelect.get(d.getGid()))
					mDeviceList.remove(d);
			}
		}

		selectCount = mMyDeviceList.size();
	}

	private void setListAdapter() {
		mListAdapter = new ChooseDevicesAdapter(getApplicationContext(),
				mDeviceList, mSelect);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only paired devices can be toggled. Tapping an unpaired one shows an alert and
				// changes nothing.
				if (mDeviceList.get(position).isPaired()) {
					if (mSelect.get(mDeviceList.get(position).getGid())) {
						selectCount--;
						mSelect.put(mDeviceList.get(position).getGid(), false);
					} else {
						if (selectCount == MAX_DEVICES){
							
							// Any earlier limit toast is cancelled first, so repeated taps do not
							// queue a stack of toasts.
							if(mToast != null){
								mToast.cancel();
							}
							
							// The message differs for group and scene, depending on whether the
							// calling screen's name contains FGroupSettingsActivity.
							if (from.contains("FGroupSettingsActivity"))
								mToast = Toast.makeText(FChooseDevicesActivity.this, R.string.choose_devices_reach_max_limit, Toast.LENGTH_SHORT);
							else
								mToast = Toast.makeText(FChooseDevicesActivity.this, R.string.choose_devices_reach_max_limit_scene, Toast.LENGTH_SHORT);
							mToast.show();
							
							return;
						}
						else {
							selectCount++;
							mSelect.put(mDeviceList.get(position).getGid(), true);
						}
					}
					mListAdapter.notifyDataSetChanged();
				} else {
					UIUtils.showAlertDialog(FChooseDevicesActivity.this,
							R.string.choose_device_hint);
				}
			}
		});
	}

	private void setListener() {
		backTxt.setOnClickListener(this);
	}

	/**
	 * Merges the selection state of the visible devices into the existing members and returns them.
	 */
	private void result() {
		// Removing each shown device before re-adding it only when selected prevents duplicates,
		// and it keeps members that are not shown. Newly selected devices go to the end of the
		// list.
		for (int i = 0; i < mDeviceList.size(); i++) {
			mMyDeviceList.remove(mDeviceList.get(i));
			if (mSelect.get(mDeviceList.get(i).getGid())) {
				mMyDeviceList.add(mDeviceList.get(i));
			}
		}
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(KEY_DEVICE_LIST_OF_GROUP,
				mMyDeviceList);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onClick(View v) {
		if (v == backTxt) {
			// result() must run before finish() so that the caller receives the list.
			result();
			finish();
		}
	}

	/**
	 * The fetch runs off the UI thread, and the list is built on the UI thread when the task
	 * completes.
	 */
	class GetConnectedPeerList extends AsyncTask<Void, Void, Void> {
		boolean isHasAvailableDevices = false;

		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG, "GetConnectedPeerList doInBackground ++++++++++");

			list = TLVCommand.getInstance().getConnectedPeerList();
			globalDevicesMap = TLVCommand.getInstance().getGlobalDevices();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d(TAG, "GetConnectedPeerList onPostExecute ----------");

			setData();
			setListAdapter();
			setListener();

		}
	}

	/**
	 * The type extra is compared with these strings without regard to case.
	 */
	public class TYPE {
		public static final String TYPE_GROUP = "type_group";
		public static final String TYPE_SCENE = "type_scene";
	}
}
