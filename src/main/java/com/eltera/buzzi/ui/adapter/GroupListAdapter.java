/*
 * Lists device groups, each row showing a status colour or icon, schedule and timer indicators,
 * and a power button. On each bind the group's power state is recomputed from the shared device
 * map of the TLVCommand instance: a group counts as on only when none of its known member devices
 * is switched off. A power tap records the group name in mStillProcessingList, shows a loading
 * animation and sends one groupCmd per member. handleCallback, registered in the constructor,
 * drops the name on success or failure, toggles the stored state on success and refreshes the list
 * on the UI thread. The context must be an Activity that is also a GAActivity.
 */
package com.eltera.buzzi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.Group;
import com.eltera.buzzi.ui.FGroupSettingsActivity;
import com.eltera.cloud.Define;
import com.eltera.cloud.Device;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.GAActivity;
import com.eltera.utils.ScreenName;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListAdapter extends BaseAdapter implements TLVCommand.TLVCommandCallback {

	private static final String TAG = "GroupListAdapter";
	private Context mContext;

	private LayoutInflater mLayoutInflater;
	private ArrayList<Group> mGroupList;
	private TLVCommand mTLVCommand;
	/**
	 * Names of groups whose command has been sent but whose success or failure callback has not
	 * yet arrived. While a name is listed, getView leaves that row's power image alone so the
	 * loading animation keeps running.
	 */
	private ArrayList<String> mStillProcessingList = new ArrayList<String>();
	/**
	 * Task codes passed to groupCmd; executeGroupCommand picks the opposite of the group's current
	 * state.
	 */
	private static final String TURN_ON_TASK = "1";
	private static final String TURN_OFF_TASK = "2";

	public GroupListAdapter(Context context, ArrayList<Group> groupList) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		mGroupList = groupList;
		mTLVCommand = TLVCommand.getInstance();
		// Registers this adapter to receive handleCallback for the commands it sends through the
		// shared instance.
		mTLVCommand.setCallback(this);
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int item) {
		return mGroupList.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Used only for binding. The click listeners are attached once per inflated row and read
		// the row's current position from holder.power's tag instead.
		final Group group = mGroupList.get(position);
		final ViewHolder holder;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.cell_group_list, null);
			holder = new ViewHolder();
			holder.bg = (ImageView) view.findViewById(R.id.bg);
			holder.name = (TextView) view.findViewById(R.id.group_name);
			holder.status = (ImageView) view.findViewById(R.id.status_icon);
			holder.iconStatusColorView = view.findViewById(R.id.iconStatusColorView);
			holder.iconStatusText = (TextView) view.findViewById(R.id.iconStatusText);
			holder.infoLayout = (LinearLayout) view.findViewById(R.id.group_info);
			holder.power = (ImageView) view.findViewById(R.id.power_icon);
			holder.schedule_on = (ImageView) view.findViewById(R.id.group_icon_schedule_on);
			holder.schedule_off = (ImageView) view.findViewById(R.id.group_icon_schedule_off);
			holder.cellBackground = (ImageView) view.findViewById(R.id.bg);
			holder.timer = (ImageView) view.findViewById(R.id.group_icon_timer);

			holder.bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GAActivity) mContext).sendEvent(ScreenName.getName("FGroupListActivity"), "SelectGroup");
					// The row may have been recycled; its current position is kept in the power icon's tag
					int clickedPosition = (Integer) holder.power.getTag();
					Intent g = new Intent(mContext, FGroupSettingsActivity.class);
					g.putExtra("key_add_group", false);
					g.putExtra("key_group_data", (Parcelable) mGroupList.get(clickedPosition));
					mContext.startActivity(g);
				}
			});

			holder.power.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// String.valueOf gives the drawable's class name, so this check ignores taps
					// while the loading AnimationDrawable is shown, keeping one command in flight
					// per row.
					if(!String.valueOf(holder.power.getDrawable()).contains("AnimationDrawable")){
						Group clickedGroup = mGroupList.get((Integer) holder.power.getTag());
						Log.d(TAG, "group power click!");
						// Listed before the command goes out, so a refresh in the meantime does
						// not replace the loading image.
						mStillProcessingList.add(clickedGroup.getName());
						holder.power.setImageResource(R.drawable.loading_power_processing);
						((AnimationDrawable) holder.power.getDrawable()).start();
						executeGroupCommand(clickedGroup);
						Log.d(TAG, "mStillProcessingList:" + mStillProcessingList.toString());
					}
				}
			});
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Rewritten on every bind so the listeners of a recycled row act on the group now shown in
		// it.
		holder.power.setTag(position);
		holder.name.setText(group.getName());
		String schedle_on = group.getEnableScheduleOn();
		String schedule_off = group.getEnableScheduleOff();
		ArrayList<String> deviceList = group.getDeviceIdList();
		Map<String, Device> globalDevicesMap = mTLVCommand.getGlobalDevices();
		Device temp = null;
		int offLineDeviceCount = 0;
		// Counts members the device map reports as switched off; ids missing from the map are
		// skipped. For example, A on and B off gives 1, so the group shows off, while an empty
		// list or all-unknown ids gives 0, so it shows on. temp ends holding the entry for the
		// last id, possibly null.
		for (String s : deviceList) {
			temp = globalDevicesMap.get(s);
			if (globalDevicesMap.get(s) != null) {
				if (!globalDevicesMap.get(s).isSwitchOn()) {
					offLineDeviceCount++;
				}
			}
		}
		if (offLineDeviceCount > 0) {
			group.setIsPowerOn(false);
		} else {
			group.setIsPowerOn(true);
		}
		// Besides drawing the status, setStatusBackground sends an analytics power event on each
		// bind.
		setStatusBackground(holder.status, holder.iconStatusText, holder.iconStatusColorView, group);
		// Hidden first, then shown if the schedule on, schedule off or timer indicator is shown;
		// that choice sets the name's text size below.
		holder.infoLayout.setVisibility(View.GONE);
		if(schedle_on.equalsIgnoreCase("true")) {
			holder.infoLayout.setVisibility(View.VISIBLE);
			holder.schedule_on.setVisibility(View.VISIBLE);
		} else {
			holder.schedule_on.setVisibility(View.GONE);
		}
		if (schedule_off.equalsIgnoreCase("true")) {
			holder.infoLayout.setVisibility(View.VISIBLE);
			holder.schedule_off.setVisibility(View.VISIBLE);
		} else {
			holder.schedule_off.setVisibility(View.GONE);
		}
		// The timer is read from the last member device's profile only.
		if (temp != null && temp.getProfile() != null && temp.getProfile().getMore() != null && isTimerRunning(temp.getProfile().getMore().getGroupTimer())) {
			holder.infoLayout.setVisibility(View.VISIBLE);
			holder.timer.setVisibility(View.VISIBLE);
		} else {
			holder.timer.setVisibility(View.GONE);
		}
		if(holder.infoLayout.getVisibility()==View.VISIBLE){
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.small_text_size));
		}else{
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.xlarge_text_size));
		}
		

		if (group.getIsPowerOn()) {
			// While the group is processing, the loading image set on tap is left in place.
			if(!mStillProcessingList.contains(group.getName())){
				holder.status.setContentDescription("Power on : " + group.getName());
				holder.power.setBackgroundResource(R.drawable.btn_selector_turn_off);
				holder.power.setImageResource(R.drawable.btn_selector_power_source_on);
			}
		} else {
			if(!mStillProcessingList.contains(group.getName())){
				holder.status.setContentDescription("Power off : " + group.getName());
				holder.power.setBackgroundResource(R.drawable.btn_selector_turn_on);
				holder.power.setImageResource(R.drawable.btn_selector_power_source_off);
			}
		}

		return view;
	}

	private class ViewHolder {
		ImageView bg;
		TextView name;
		ImageView status;
		View iconStatusColorView;
		TextView iconStatusText;
		LinearLayout infoLayout;
		ImageView power;
		ImageView schedule_off;
		ImageView schedule_on;
		ImageView cellBackground;
		ImageView timer;
	}

	/**
	 * A colour containing '#' is parsed with Color.parseColor and painted into the shape view's
	 * GradientDrawable, with on or off text beside it. parseColor throws IllegalArgumentException
	 * for a malformed value. Named colours map to fixed icon drawables, unknown names to the plain
	 * on or off icon, and a null group or colour to the plain off icon.
	 */
	private void setStatusBackground(ImageView imageView, TextView statusColorText, View statusColorView, Group g) {
		if (g != null && g.getColor() != null) {
			// Log GA for power
			String power = g.getIsPowerOn() ? "on" : "off";
			((GAActivity) mContext).sendEvent(ScreenName.getName("FGroupListActivity"), "Power", power);
			if (g.getColor().contains("#")) {
				statusColorView.setVisibility(View.VISIBLE);
				statusColorText.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				GradientDrawable shapeDrawable = (GradientDrawable) statusColorView.getBackground();
				int color = Color.parseColor(g.getColor());
				shapeDrawable.setColor(color);
				if (g.getIsPowerOn()) {
					statusColorText.setText(mContext.getString(R.string.scene_switch_on));
				} else {
					statusColorText.setText(mContext.getString(R.string.scene_switch_off));
				}
			} else {
				statusColorView.setVisibility(View.GONE);
				statusColorText.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				if (g.getIsPowerOn()) {
					if (g.getColor().equalsIgnoreCase("blue")) {
						imageView.setBackgroundResource(R.drawable.ico_status_on_blue);
					} else if (g.getColor().equalsIgnoreCase("green")) {
						imageView.setBackgroundResource(R.drawable.ico_status_on_green);
					} else if (g.getColor().equalsIgnoreCase("orange")) {
						imageView.setBackgroundResource(R.drawable.ico_status_on_orange);
					} else if (g.getColor().equalsIgnoreCase("pink")) {
						imageView.setBackgroundResource(R.drawable.ico_status_on_pink);
					} else if (g.getColor().equalsIgnoreCase("olivine")) {
						imageView.setBackgroundResource(R.drawable.ico_status_on_olivine);
					} else {
						imageView.setBackgroundResource(R.drawable.ico_status_on);
					}
				} else {
					if (g.getColor().equalsIgnoreCase("blue")) {
						imageView.setBackgroundResource(R.drawable.ico_status_off_blue);
					} else if (g.getColor().equalsIgnoreCase("green")) {
						imageView.setBackgroundResource(R.drawable.ico_status_off_green);
					} else if (g.getColor().equalsIgnoreCase("orange")) {
						imageView.setBackgroundResource(R.drawable.ico_status_off_orange);
					} else if (g.getColor().equalsIgnoreCase("pink")) {
						imageView.setBackgroundResource(R.drawable.ico_status_off_pink);
					} else if (g.getColor().equalsIgnoreCase("olivine")) {
						imageView.setBackgroundResource(R.drawable.ico_status_off_olivine);
					} else {
						imageView.setBackgroundResource(R.drawable.ico_status_off);
					}
				}
			}
		} else {
			imageView.setBackgroundResource(R.drawable.ico_status_off);
		}
	}

	/**
	 * Sends TURN_OFF_TASK when the group is on and TURN_ON_TASK when it is off, one groupCmd per
	 * device id with the group name attached; an empty device list sends nothing.
	 */
	private void executeGroupCommand(Group executeGroup) {
		Log.d(TAG, "executeGroup:" + executeGroup.getName());
		String task = "";
		if (executeGroup.getIsPowerOn()) {
			task = TURN_OFF_TASK;
		} else {
			task = TURN_ON_TASK;
		}
		ArrayList<String> deviceIds = executeGroup.getDeviceIdList();
		if (deviceIds.size() > 0) {
			for (int i = 0; i < deviceIds.size(); i++) {
				mTLVCommand.groupCmd(deviceIds.get(i), executeGroup.getName(), task);
			}
		}
	}

	@Override
	public void handleCallback(int type, Object obj) {
		// type is an ordinal of Define.CallbackState; values outside its range are logged and
		// ignored.
		if (type >= 0 && type < Define.CallbackState.values().length) {
			Define.CallbackState cbs = Define.CallbackState.values()[type];
			switch (cbs) {
			case GROUP_CMD_SUCCESS:
				Log.d(TAG, "GROUP_CMD_SUCCESS");
				String groupNameSuccess = paserCallback(obj);
				mStillProcessingList.remove(groupNameSuccess);
				((Activity) mContext).runOnUiThread(changeUIRunnable);
				// Toggles every group with the reported name; the next getView recomputes the flag
				// from device states anyway.
				for(int i=0; i<mGroupList.size(); i++){
					if(mGroupList.get(i).getName().equals(groupNameSuccess)){
						mGroupList.get(i).setIsPowerOn(!mGroupList.get(i).getIsPowerOn());
					}
				}
				break;
			case GROUP_CMD_FAILURE:
				Log.d(TAG, "GROUP_CMD_FAILURE");
				String groupNameFailure = paserCallback(obj);
				mStillProcessingList.remove(groupNameFailure);
				((Activity) mContext).runOnUiThread(changeUIRunnable);
				break;
			// A single device switch also refreshes the rows, since each group's power state is
			// derived from its device states.
			case SWITCH_SUCCESS:
				Log.d(TAG, "SWITCH_SUCCESS");
				((Activity) mContext).runOnUiThread(changeUIRunnable);
				break;
			default:
				break;
			}
		} else {
			Log.d(TAG, "invalid msg");
		}
	}

	/**
	 * Expects obj to be a JSON string and returns its "group" value. A missing key or invalid JSON
	 * gives "", and a non-String obj throws ClassCastException.
	 */
	private String paserCallback(Object obj) {
		String groupname = "";
		String txt = (String) obj;
		JSONObject jsonArgs;

		try {
			jsonArgs = new JSONObject(txt);
			if (null != jsonArgs) {
				if (jsonArgs.has("group")) {
					groupname = jsonArgs.getString("group");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groupname;
	}

	private Runnable changeUIRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Compares the current epoch time in seconds with groupTimer, so groupTimer is read as an end
	 * time in seconds. Wrapping both in Timestamp with the same unit keeps their order. For
	 * example, now 1,700,000,000 and groupTimer 1,700,000,600 gives true, and zero or negative
	 * gives false.
	 */
	public boolean isTimerRunning(long groupTimer) {
		boolean isTimerRunning = false;
		long currentTime = 0;
		if (0 < groupTimer) {
			currentTime = (System.currentTimeMillis()/1000);
			Timestamp currentTimeStamp = new Timestamp(currentTime);
			Timestamp groupTimerTimestamp = new Timestamp(groupTimer);
			if (currentTimeStamp.before(groupTimerTimestamp)) {
				isTimerRunning = true;
			}
		}
		return isTimerRunning;

	}
	
	/**
	 * Drops all pending names so the next bind draws every power button from its state again.
	 */
	public void clearGroupProcessingList(){
		Log.d(TAG,"clearGroupProcessingList");
		mStillProcessingList.clear();
	}
}
