/*
 * Shows a list of WLANPoint entries as rows built from cell_of_wifi_list, and fills in only the
 * SSID text of each row. The constructor keeps the caller's list object rather than a copy, so
 * later changes to that list are what the adapter reads. getView reuses recycled rows through a
 * ViewHolder stored in each row's tag.
 */
package com.eltera.buzzi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.cloud.WLANPoint;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter{

	/**
	 * Static, so one list is shared by every adapter instance.
	 */
	static List<Bitmap> mIconBitmap = new ArrayList<Bitmap>();
	private LayoutInflater mInflater;
	private List<WLANPoint> mWLANPointItem = new ArrayList<WLANPoint>();
	private final String TAG = this.getClass().getSimpleName();
	public ListAdapter(Context context, List<WLANPoint> arr) {
		mInflater = LayoutInflater.from(context);
		mWLANPointItem = arr;
	}

	@Override
	public int getCount() {
		return mWLANPointItem.size();
	}

	@Override
	public Object getItem(int position) {
		Object rtnObj = null;
		// A position at or past the end of the list returns null and logs an error instead of
		// throwing.
		if(mWLANPointItem != null && mWLANPointItem.size() > position)
		{
			rtnObj = mWLANPointItem.get(position);
		}
		else
		{
			Log.e(TAG, "no available item on " + position);
		}
		return rtnObj;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e(TAG, "getView("+ position + "), mWLANPointItem.get(position).mSSID = " +mWLANPointItem.get(position).mSSID ); 
		ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.cell_of_wifi_list, null);

            holder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.wifi_ssid),
                    (ImageView) convertView.findViewById(R.id.wifi_lock),
                    (ImageView) convertView.findViewById(R.id.wifi_lock));
            convertView.setTag(holder);

        } else {
            // A recycled row already carries the holder attached when it was first inflated, so no
            // lookups are repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mSSID.setText(mWLANPointItem.get(position).mSSID);
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so they are looked up once per inflated row.
	 */
	public class ViewHolder {
        TextView mSSID;
        ImageView mLock;
        ImageView mSignal;
        
        public ViewHolder(TextView ssid, ImageView lock, ImageView signal) {
            mSSID = ssid;
            mLock = lock;
            mSignal = signal;
        }
    }
}
