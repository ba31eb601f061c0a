/*
 * Lists ZipCode results as rows of the form "zip city, state, US", with a check image shown on at
 * most one row. updateCheckState records the checked position and leaves the clear state, while
 * updateData swaps the list and returns to the clear state so that no row is checked. Neither
 * method notifies observers, so the change shows on the next getView pass.
 */
package com.eltera.buzzi.zipcode;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;

import java.util.ArrayList;
import java.util.List;

public class ListZipResultAdapter extends BaseAdapter {
	private final String TAG = getClass().getSimpleName();
	private LayoutInflater mInflater;
	private List<ZipCode> mZipList = new ArrayList<>();
	/**
	 * Read only when isClearState is false, so this initial value never shows a check.
	 */
	private int mCheckPos = 50_000;
	/**
	 * While true, every row hides its check regardless of mCheckPos.
	 */
	private boolean isClearState = true;
	public ListZipResultAdapter(Context context, List<ZipCode> viewList) {
		mInflater = LayoutInflater.from(context);
		mZipList = viewList;
		isClearState = true;
	}

	@Override
	public int getCount() {
		return mZipList.size();
	}

	@Override
	public Object getItem(int position) {
		Object zipCode = null;
		// A position past the end is logged and gives null instead of throwing.
		if(mZipList!=null && mZipList.size()> position) {
			zipCode = mZipList.get(position);
		} else{
			Log.e(TAG, "no available item on "+position);
		}
		return zipCode;
	}

	/**
	 * The list is kept by reference and the check returns to cleared.
	 */
	public void updateData(List<ZipCode> zipCodes) {
		mZipList = zipCodes;
		isClearState = true;
	}

	public void updateCheckState(int position){
		mCheckPos = position;
		isClearState = false;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_of_zip_result_list,
					null);
			viewHolder = new ViewHolder((TextView) convertView
					.findViewById(R.id.tvResult),
					(ImageView) convertView.findViewById(R.id.ivSelect));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ZipCode zip = mZipList.get(position);
		// E.g. zip 10001, city New York, state NY gives "10001 New York, NY, US".
		String result = zip.getZipCode()+" "+zip.getCity()+", "+zip.getState()+", US";
		viewHolder.tvResult.setText(result);
		// E.g. after updateCheckState(2) only row 2 shows the check; after updateData no row does.
		viewHolder.ivSelect.setVisibility(isClearState? View.INVISIBLE : (mCheckPos == position? View.VISIBLE: View.INVISIBLE));

		return convertView;
	}

	/**
	 * Reports non-empty even with zero rows, so an AdapterView never switches to its empty view.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Cached in each cell's tag so getView avoids repeated findViewById calls.
	 */
	public class ViewHolder {
		TextView tvResult;
		ImageView ivSelect;

		public ViewHolder(TextView tv, ImageView img) {
			tvResult = tv;
			ivSelect = img;
		}
	}
}
