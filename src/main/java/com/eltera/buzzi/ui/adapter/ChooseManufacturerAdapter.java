/*
 * Single-choice list of brand names using the platform's simple_list_item_single_choice row, whose
 * CheckedTextView shows the mark. The name list is held by reference, so later changes to it
 * appear once the adapter is refreshed.
 */
package com.eltera.buzzi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Rows show brand names; the row at the selected index is checked. The caller moves the mark with
 * updateIndex and then calls notifyDataSetChanged.
 */
public class ChooseManufacturerAdapter extends BaseAdapter {
	LayoutInflater mLayoutInflater;
	ArrayList<String> mNameList;
	int mSelectedIndex;

	public ChooseManufacturerAdapter(Context context, ArrayList<String> nameList, int selectedIndex) {
		mLayoutInflater = LayoutInflater.from(context);
		mNameList = nameList;
		mSelectedIndex = selectedIndex;
	}

	/**
	 * Stores only the index; rows keep their old check marks until they are redrawn.
	 */
	public void updateIndex(int selectedIndex) {
		mSelectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return mNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mLayoutInflater.inflate(android.R.layout.simple_list_item_single_choice, viewGroup, false);
		}
		CheckedTextView name = (CheckedTextView) view.findViewById(android.R.id.text1);
		name.setText(mNameList.get(position));
		// Set on every bind because a recycled row may still be checked from its previous
		// position; -1 or an out-of-range index checks nothing.
		name.setChecked(position == mSelectedIndex);
		return view;
	}
}
