/*
 * Builds and shows the list of device groups from the connected peers that TLVCommand reports.
 * Each onResume rebuilds mGroupList from scratch by merging devices that share a group name,
 * attaches a new GroupListAdapter over it, and starts a 5-second repeating redraw. onPause stops
 * that timer and clears the adapter's processing list. The add button opens FGroupSettingsActivity
 * in add mode until MAX_GROUP_COUNT groups exist, and the device tab leaves this screen.
 */
package com.eltera.buzzi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.Group;
import com.eltera.buzzi.ui.adapter.GroupListAdapter;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.GAActivity;
import com.eltera.utils.ScreenName;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FGroupListActivity extends GAActivity {
	private final String TAG = getClass().getSimpleName();

	private ArrayList<Group> mGroupList = new ArrayList<Group>();
	/**
	 * Keyed by group name so that devices in the same group merge into one Group; mGroupList is
	 * refilled from its values, so list order follows HashMap iteration, not peer order.
	 */
	private HashMap<String, Group> mGroupHashMap = new HashMap<String, Group>();

	private ListView mListView;
	private TextView mNoGroupTextView;

	private GroupListAdapter mListAdapter;

	private TLVCommand mTLVCommand;

	public static final int MAX_GROUP_COUNT = 7;
	public static final int MAX_DEVICE_COUNT_IN_GROUP = 8;

	private Handler mHandler = new Handler();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_screen_layout);

		setActionBar();
		setBottomTab();
		setComponent();

		mTLVCommand = TLVCommand.getInstance();
	}

	private void setActionBar() {
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(ScreenName.getName(TAG), "AddGroup");
				// The add limit counts groups currently listed: with 7 groups, 7 < 7 is false, so
				// a toast is shown instead of opening the settings screen.
				if( mGroupList.size() < MAX_GROUP_COUNT ) {
					Intent intent = new Intent(FGroupListActivity.this, FGroupSettingsActivity.class);
					intent.putExtra("key_add_group", true);
					startActivity(intent);
				} else {
					Toast.makeText(FGroupListActivity.this, R.string.maximum_group_count, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void setBottomTab() {
		findViewById(R.id.tab_btn_group).setEnabled(false);
		findViewById(R.id.tab_btn_device).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the normal back behaviour and then finishes this activity, so the group
				// screen does not stay on the back stack.
				onBackPressed();
				finish();
			}
		});
	}

	private void setComponent() {
		mListView = (ListView) findViewById(R.id.group_listview);
		mNoGroupTextView = (TextView) findViewById(R.id.no_group_text);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first redraw fires 5 seconds after resume; the Runnable then re-posts itself, so it
		// repeats until onPause removes it.
		mHandler.postDelayed(mTimer, 5000);

		setGroupData();
		showGroupList();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mHandler.removeCallbacks(mTimer);
		// mListAdapter is created in onResume, so it is set by the time any onPause runs.
		mListAdapter.clearGroupProcessingList();
	}

	public Runnable mTimer = new Runnable() {

		@Override
		public void run() {
			// Only redraws existing rows; it does not rebuild group data from TLVCommand.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			mHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * For each connected peer, looks up the full Device by gid in the global map and skips it if
	 * the lookup fails, the name is empty, or the group name is empty. The first device of a group
	 * supplies its colour, power state and schedule flags; later devices only add their gid.
	 * Example: peers A and B in group "Living" and C with no group give one group "Living" with
	 * ids [A, B].
	 */
	private void setGroupData() {
		mGroupHashMap.clear();
		mGroupList.clear();
		List<Device> list = mTLVCommand.getConnectedPeerList();
		Map<String, Device> mDeviceMap = mTLVCommand.getGlobalDevices();
		for(Device item: list) {
			Device device = mDeviceMap.get(item.getGid());
			if (device != null && device.getName() != null && device.getName().length() > 0) {
				String groupName = device.getGroup();
				if (groupName != null && groupName.length() > 0) {
					Group group;
					if (mGroupHashMap.containsKey(groupName)) {
						group = mGroupHashMap.get(groupName);
						group.getDeviceIdList().add(device.getGid());
					} else {
						group = new Group();
						group.setName(groupName);
						group.setColor(device.getGroupColor());
						group.getDeviceIdList().add(device.getGid());
						// Schedule flags are stored as the strings "true" or "false", not
						// booleans.
						String enableScheduleOn = "false";
						String enableScheduleOff = "false";

						group.setIsPowerOn(device.isSwitchOn());

						// A group counts as having an auto on or off schedule when the first
						// device's schedule JSON contains an entry with that schedule name.
						if(getDeviceEzSchedule(device.getEzSchedule(), FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_ON.toString()) != null) {
							enableScheduleOn = "true";
						}

						if(getDeviceEzSchedule(device.getEzSchedule(), FDeviceSettingAutoSwitchActivity.ScheduleName.GROUP_AUTO_TURN_OFF.toString()) != null) {
							enableScheduleOff = "true";
						}

						group.setEnableScheduleOn(enableScheduleOn);
						group.setEnableScheduleOff(enableScheduleOff);

						mGroupHashMap.put(groupName, group);
					}
				}
			}
		}

		// When no group was found, mGroupList stays empty from the clear above and the empty-state
		// text replaces the list.
		if (mGroupHashMap.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoGroupTextView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoGroupTextView.setVisibility(View.GONE);

			mGroupList.clear();
			for(Map.Entry<String, Group> item: mGroupHashMap.entrySet()) {
				mGroupList.add(item.getValue());
			}
		}

	}

	/**
	 * Parses the device's schedule JSON into an array with Gson on every call and returns the
	 * first entry whose name matches ignoring case. Returns null for null or empty input or when
	 * no entry matches.
	 */
	private GetEzScheduleResponseBean getDeviceEzSchedule(String ezSchedule, String name) {
		if (ezSchedule != null && !ezSchedule.isEmpty()) {
			Gson gson = new Gson();
			GetEzScheduleResponseBean[] responseBean = gson.fromJson(ezSchedule, GetEzScheduleResponseBean[].class);
			for(GetEzScheduleResponseBean item : responseBean) {
				if(item.getName().equalsIgnoreCase(name)) {
					return item;
				}
			}
		}

		return null;
	}

	private void showGroupList() {
		// A new adapter is made on each resume, but it wraps the same mGroupList instance that
		// setGroupData refills.
		mListAdapter = new GroupListAdapter(this, mGroupList);
		mListView.setAdapter(mListAdapter);
	}
}
