/*
 * Adapts parallel arrays of time zone data for a list view. Each row shows a name and a country,
 * and a check mark appears on the row whose city code equals the selected code.
 * refreshTimeZoneListView swaps in a new selected code and asks the list to redraw, so moving the
 * check mark needs no new adapter.
 */
package com.eltera.buzzi.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltera.buzzi.R;

public class ChooseTimeZone extends BaseAdapter {

	/**
	 * The three arrays are read by the same position. The city code and country arrays must be at
	 * least as long as the name array, because getCount uses the name array's length.
	 */
	private String[] listTimeZoneName;
	private String[] listTimeZoneCityCode;
	private String[] listTimeZoneCountry;
	private String beSelector;
	private LayoutInflater layoutInflaterter;

	public ChooseTimeZone(Context context, String[] list,
			String[] listTimeZoneTtime, String[] listTimeZoneCode,
			String retcityCode, String[] listTimeZoneCountry) {
		layoutInflaterter = LayoutInflater.from(context);
		listTimeZoneName = list;
		listTimeZoneCityCode = listTimeZoneCode;
		this.listTimeZoneCountry = listTimeZoneCountry;
		beSelector = retcityCode;
	}

	public void refreshTimeZoneListView(String retCode) {
		beSelector = retCode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listTimeZoneName.length;
	}

	@Override
	public Object getItem(int position) {
		return listTimeZoneName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This fresh holder is thrown away when a recycled view is reused, because the holder
		// stored in that view's tag replaces it.
		ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = layoutInflaterter.inflate(R.layout.cell_time_zone,
					null);

			viewHolder.imgSub = (ImageView) convertView
					.findViewById(R.id.check_box);
			viewHolder.textTimeName = (TextView) convertView
					.findViewById(R.id.textView_timezone);
			viewHolder.textTimePos = (TextView) convertView
					.findViewById(R.id.textView_timezone_pos);
			viewHolder.bg = (RelativeLayout) convertView.findViewById(R.id.bg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textTimeName.setText(listTimeZoneName[position]);
		// Both the country text and the check mark are null-checked, so a row layout without those
		// views still shows its name.
		if (viewHolder.textTimePos != null)
			viewHolder.textTimePos.setText(listTimeZoneCountry[position]);

		if (viewHolder.imgSub != null) {
			// The selected code must not be null, since equals is called on it. A code that
			// matches no row leaves every check mark hidden.
			if (beSelector.equals(listTimeZoneCityCode[position]))
				viewHolder.imgSub.setVisibility(View.VISIBLE);
			else
				viewHolder.imgSub.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imgSub;
		TextView textTimeName, textTimePos;
		RelativeLayout bg;
	}

}
