/*
 * Binds a list of devices to rows that show the name, an icon looked up by drawable name,
 * indicators for auto turn on and auto turn off schedules, and a check mark. The schedule
 * indicators come from parsing each device's ez schedule JSON on every bind. The check mark reads
 * the caller's selection map, keyed by device gid, which this adapter never writes.
 */
package com.eltera.buzzi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.databean.GetScheduleListResponseBean;
import com.eltera.buzzi.ui.FDeviceSettingAutoSwitchActivity;
import com.eltera.cloud.Device;
import com.eltera.utils.DeviceIconType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseDevicesAdapter extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	ArrayList<Device> mDeviceList;
	/**
	 * The initial map is replaced by the constructor argument, which is kept by reference, so the
	 * caller's later edits show on the next getView.
	 */
	Map<String, Boolean> mSelect = new HashMap<String, Boolean>();
	Context mContext;

	public ChooseDevicesAdapter(Context context, ArrayList<Device> deviceList, Map<String, Boolean> select) {
		mLayoutInflater = LayoutInflater.from(context);
		mDeviceList = deviceList;
		mSelect = select;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int item) {
		return mDeviceList.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			// The holder is stored in the view's tag so recycled rows skip the findViewById
			// lookups.
			view = mLayoutInflater.inflate(R.layout.cell_choose_devices, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.devices = (ImageView) view.findViewById(R.id.img_devices);
			holder.autoTurnOn = (ImageView) view.findViewById(R.id.img_auto_turn_on);
			holder.autoTurnOff = (ImageView) view.findViewById(R.id.img_auto_turn_off);
			holder.checkbox = (ImageView) view.findViewById(R.id.check_box);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Device d = mDeviceList.get(position);
		holder.name.setText(d.getName());

		// Resolves the icon name from DeviceIconType at runtime; getIdentifier returns 0 when no
		// drawable has that name.
		int resId = mContext
				.getResources()
				.getIdentifier(DeviceIconType.getPicIcon(d.getIcon()),
						"drawable", mContext.getPackageName());
		holder.devices.setImageResource(resId);
		
		boolean isAutoOnEnabled = getEzScheduleEnabled(d.getEzSchedule(), FDeviceSettingAutoSwitchActivity.ScheduleName.DEVICE_AUTO_TURN_ON.toString());
		boolean isAutoOffEnabled = getEzScheduleEnabled(d.getEzSchedule(), FDeviceSettingAutoSwitchActivity.ScheduleName.DEVICE_AUTO_TURN_OFF.toString());
		
		// INVISIBLE keeps each indicator's space, so rows line up whether or not a schedule
		// exists.
		if (isAutoOnEnabled) {
			holder.autoTurnOn.setVisibility(View.VISIBLE);
		} else {
			holder.autoTurnOn.setVisibility(View.INVISIBLE);
		}
		if (isAutoOffEnabled) {
			holder.autoTurnOff.setVisibility(View.VISIBLE);
		} else {
			holder.autoTurnOff.setVisibility(View.INVISIBLE);
		}

		// Unboxing the Boolean throws NullPointerException for a gid missing from mSelect, so the
		// map needs an entry for each listed device.
		if (mSelect.get(d.getGid())) {
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	private class ViewHolder {
		TextView name;
		ImageView autoTurnOn;
		ImageView autoTurnOff;
		ImageView devices;
		ImageView checkbox;
	}
	
	/**
	 * Parses a JSON array of schedule beans and returns true when an entry's name matches
	 * scheduleType and its enable string is "true", both ignoring case. Null or empty input
	 * returns false.
	 */
	private boolean getScheduleEnabled(String input, String scheduleType) {
		boolean result = false;
		if (input != null && !input.isEmpty()) {
			Gson mGson = new Gson();
			GetScheduleListResponseBean[] mGetScheduleListResponseBean = mGson.fromJson(input, GetScheduleListResponseBean[].class);
			for (GetScheduleListResponseBean eachSchedule : mGetScheduleListResponseBean) {
				String scheduleName = eachSchedule.getName();
				if (scheduleName.equalsIgnoreCase(scheduleType) && eachSchedule.getEnable().equalsIgnoreCase("true")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same parse over ez schedule beans, but a name match alone gives true: an entry named
	 * DEVICE_AUTO_TURN_ON lights the auto on indicator whatever its other fields hold.
	 */
	private boolean getEzScheduleEnabled(String input, String scheduleType) {
		boolean result = false;
		if (input != null && !input.isEmpty()) {
			Gson mGson = new Gson();
			// Gson throws on malformed JSON rather than letting this return false.
			GetEzScheduleResponseBean[] mGetEzScheduleListResponseBeans = mGson.fromJson(input, GetEzScheduleResponseBean[].class);
			for (GetEzScheduleResponseBean eachSchedule : mGetEzScheduleListResponseBeans) {
				String scheduleName = eachSchedule.getName();
				if (scheduleName.equalsIgnoreCase(scheduleType)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
