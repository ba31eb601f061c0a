/*
 * Shows a list of name strings, each in a cell with an image and a text label, and marks one
 * position as selected by swapping that row's image between two drawables. getView draws the
 * selected drawable for the row equal to mSelectedPosition and remembers its ImageView.
 * setSelectedViewAndPosition later restores the remembered image and highlights the tapped row's
 * image directly, without rebinding the list. Position 0 is selected from the start.
 */
package com.eltera.buzzi.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;

import java.util.ArrayList;

public class HorizontalListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> mNameList;
	/**
	 * The ImageView that last got the selected drawable, in getView or setSelectedViewAndPosition;
	 * it is set back to the normal drawable when another row is chosen.
	 */
	private ImageView mLastSelectedImage;
	private int mSelectedPosition = 0;
	/**
	 * Normal and selected drawables; being static and non-final, a change to either applies to
	 * every instance.
	 */
	public static int DEVICE_IMAGE = R.drawable.btn_buzzi;
	public static int DEVICE_SELECTED_IMAGE = R.drawable.btn_selected_buzzi;
	
	public HorizontalListAdapter(Context context, ArrayList<String> nameList) {
		mInflater = LayoutInflater.from(context);
		mNameList = nameList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated only when no recycled view is passed; its child lookups are
		// cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_buzzi_list, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceImageView =
					(ImageView) convertView.findViewById(R.id.buzzi_image);
			viewHolder.nameTextView =
					(TextView) convertView.findViewById(R.id.buzzi_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Recycled cells keep their old image, so both branches must set it.
		if (position == mSelectedPosition) {
			viewHolder.deviceImageView.setImageResource(DEVICE_SELECTED_IMAGE);
			mLastSelectedImage = viewHolder.deviceImageView;
		} else {
			viewHolder.deviceImageView.setImageResource(DEVICE_IMAGE);
		}
		viewHolder.nameTextView.setText(mNameList.get(position));
		return convertView;
	}
	
	public class ViewHolder {
		ImageView deviceImageView;
		TextView nameTextView;
	}
	
	/**
	 * listItemView must come from getView so its tag holds a ViewHolder; e.g. tapping row 3 after
	 * row 0 stores 3, restores row 0's image and highlights row 3's.
	 */
	public void setSelectedViewAndPosition(View listItemView, int position) {
		mSelectedPosition = position;
		ViewHolder viewHolder = (ViewHolder) listItemView.getTag();
		
		// The position is stored even if this branch is skipped.
		if (viewHolder.deviceImageView != null) {
			if (mLastSelectedImage != null) {
				mLastSelectedImage.setImageResource(DEVICE_IMAGE);
			}
			viewHolder.deviceImageView.setImageResource(DEVICE_SELECTED_IMAGE);
			mLastSelectedImage = viewHolder.deviceImageView;
		}
	}
	
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
}
