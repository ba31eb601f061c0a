/*
 * Backs a colour picker list built from the colour names passed in. Recycled row views keep their
 * child lookups in a ViewHolder stored as the row's tag. The selected index starts at 0 and
 * changes only through setSelectedPosition. The check mark moves on screen only when rows are next
 * redrawn, for example after notifyDataSetChanged.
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

import java.util.ArrayList;

/**
 * List adapter for the named group colours. Each row shows the colour's dot (drawable
 * "ico_dot_<name>") and name; only the selected row shows the check mark.
 */
public class ChooseGroupColorAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mColorList;
	private LayoutInflater mInflater;
	/**
	 * Index into mColorList; it is not range-checked, so an index past the end leaves every row
	 * unchecked.
	 */
	private int mSelectedPosition = 0;

	public ChooseGroupColorAdapter(Context context, ArrayList<String> colorList) {
		mContext = context;
		mColorList = colorList;
		mInflater = LayoutInflater.from(context);
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
	}

	@Override
	public int getCount() {
		return mColorList.size();
	}

	@Override
	public Object getItem(int position) {
		return mColorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the inflater does not apply the layout params from
			// the row's root element.
			convertView = mInflater.inflate(R.layout.cell_group_color, null);
			holder = new ViewHolder();
			holder.dot = (ImageView) convertView.findViewById(R.id.color_dot);
			holder.name = (TextView) convertView.findViewById(R.id.color_name);
			holder.check = (ImageView) convertView.findViewById(R.id.check_box);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String color = mColorList.get(position);
		// The resource name is built from the lower-cased colour name, so "Red" looks up drawable
		// ico_dot_red; getIdentifier returns 0 when no such drawable exists.
		holder.dot.setImageResource(mContext.getResources().getIdentifier(
				"ico_dot_" + color.toLowerCase(), "drawable", mContext.getPackageName()));
		holder.name.setText(color);
		// Both branches set visibility because recycled rows keep their previous state.
		holder.check.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class ViewHolder {
		ImageView dot;
		TextView name;
		ImageView check;
	}
}
