/*
 * Shows the WiFi networks passed in the fragment arguments and reports user choices to the host
 * activity through OnWifiSelectedListener. Tapping a row reports that entry with rescan false. The
 * refresh button scrolls the list back to the top and reports rescan true with no entry. The host
 * can push a fresh scan through updateWifilist, which swaps the list in both the fragment and the
 * adapter. The adapter draws the rows as one grouped block with top, middle and bottom
 * backgrounds, and turns the last row into an add-more entry without security or signal icons.
 */
package com.eltera.buzzi.addbuzzi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;

import java.util.ArrayList;

/**
 * Fragment listing the available WiFi networks, backed by AvailableWifiAdapter.
 */
public class AddBuzziChooseWifi extends GAFragment implements View.OnClickListener {

    private ListView mWifiListView;
    private AvailableWifiAdapter mAvailableWifiAdapter;
    /**
     * When rescan is true, wifi is null; otherwise wifi is the tapped entry, which can be the
     * last, add-more row.
     */
    public interface OnWifiSelectedListener {
        public void onWifiSelected(boolean rescan, WLANPoint wifi);
    }
    public OnWifiSelectedListener mCallback;
    private ArrayList<WLANPoint> mWifiList;
    private final String TAG = getClass().getSimpleName();

	/**
	 * Fails fast with a ClassCastException naming the activity if the host does not implement
	 * OnWifiSelectedListener.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnWifiSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnWifiSelectedListener");
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        initBundle();
	}
	
	private void initBundle() {
        // Arguments must be set before onCreate and must hold a parcelable WLANPoint list under
        // "key_wifi_list".
        mWifiList = getArguments().getParcelableArrayList("key_wifi_list");
        mAvailableWifiAdapter = new AvailableWifiAdapter(getActivity(), mWifiList);
	}

	/**
	 * Both references are replaced so that click positions index the same list the rows were drawn
	 * from. This must be called after onCreate, when the adapter exists.
	 */
	public void updateWifilist(ArrayList<WLANPoint> wifiList) {
		mAvailableWifiAdapter.updateIndex(wifiList);
		mWifiList = wifiList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.add_buzzi_choose_wifi, container, false);
        mWifiListView = (ListView) root.findViewById(R.id.available_wifi_list);
        Button mRefreshWifiListBtn = (Button) root.findViewById(R.id.refresh_wifi_list_btn);
        mWifiListView.setAdapter(mAvailableWifiAdapter);
        mWifiListView.setOnItemClickListener(mItemClickListener);
        mRefreshWifiListBtn.setOnClickListener(this);
        return root;
    }
	
	@Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");
	}

	@Override
	public void onClick(View v) {
		sendEvent(ScreenName.getName(TAG), "RescanWifi");
		// Scrolls to the first item so the list starts at the top when the rescanned list arrives.
		mWifiListView.setSelectionAfterHeaderView();
		mCallback.onWifiSelected(true, null);
	}

	private class AvailableWifiAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private ArrayList<WLANPoint> mWifiList;
	    /**
	     * Cached from getCount and read by getView to pick row backgrounds, which relies on
	     * ListView calling getCount before it draws rows.
	     */
	    private int totalCount;
	
	    public AvailableWifiAdapter(Context context, ArrayList<WLANPoint> wifiList) {
	        mInflater = LayoutInflater.from(context);
	        mWifiList = wifiList;
	        Log.d(TAG, "mWifiList:" + mWifiList);
	    }
	
	    @Override
	    public int getCount() {
	    	totalCount = mWifiList.size();
	        return mWifiList.size();
	    }
	
	    @Override
	    public Object getItem(int position) {
	        return mWifiList.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    /**
	     * Replaces the backing list and notifies the ListView so it asks for the count and rows
	     * again.
	     */
	    public void updateIndex(ArrayList<WLANPoint> wifiList) {
	    	mWifiList = wifiList;
	    	notifyDataSetChanged();
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {
	            convertView = mInflater.inflate(
	                    R.layout.add_buzzi_one_wifi_cell, null);
	
	            holder = new ViewHolder();
	            holder.mSSID = (TextView) convertView.findViewById(R.id.wifi_cell_ssid);
		        holder.mSecurity = (ImageView) convertView.findViewById(R.id.wifi_cell_status_security);
		        holder.mSignal = (ImageView) convertView.findViewById(R.id.wifi_cell_status_signal);
		        holder.mAddMore = (ImageView) convertView.findViewById(R.id.wifi_cell_status_addmore);
		        holder.mCellLayout = (RelativeLayout) convertView.findViewById(R.id.wifi_cell_layout);
	            convertView.setTag(holder);
	
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.mSSID.setText(mWifiList.get(position).mSSID);
	        // The background depends on the list size; for example, with 3 rows, position 0 gets
	        // top, 1 gets middle and 2 gets bottom. With 2 rows the second row gets middle, and a
	        // single row gets the none style.
	        switch(totalCount)
	        {
	        	case 0: //must be one for reality, but add the processing
	        		break;
	        	case 1:
	        		holder.mCellLayout.setBackgroundResource(R.drawable.btn_selector_wifilist_none);
	        		break;
	        	case 2:
	        		if (position == 0) 
	        			holder.mCellLayout.setBackgroundResource(R.drawable.btn_selector_wifilist_top);
	        		else 
	        			holder.mCellLayout.setBackgroundResource(R.drawable.btn_selector_wifilist_middle);
	        		break;
	        	default:
	        		if (position == 0) 
	        			holder.mCellLayout.setBackgroundResource(R.drawable.btn_selector_wifilist_top);
	        		else if (position == mWifiList.size()-1)
	        			holder.mCellLayout.setBackgroundResource(R.drawable.btn_selector_wifilist_bottom);
	        		else 
	        			holder.mCellLayout.setBackgroundResource(R.drawable.btn_selector_wifilist_middle);
	        		break;
	        }
	        
	        // The last row is the add-more entry: its security field is never read, and only the
	        // add-more icon shows. In a 3-row list, position 2 is that entry.
	        if (position == mWifiList.size()-1) {
	        	holder.mSecurity.setVisibility(View.GONE);
	        	holder.mSignal.setVisibility(View.GONE);
	        	holder.mAddMore.setVisibility(View.VISIBLE);
	        } else {
	        	holder.mAddMore.setVisibility(View.GONE);
	        	// Visibility is reset on every bind, because a recycled view may come from the
	        	// add-more row with these icons set to GONE.
	        	holder.mSecurity.setVisibility(View.VISIBLE);
	        	holder.mSignal.setVisibility(View.VISIBLE);
	        	// mSecurity must be non-null for every row except the last. "open" in any case
	        	// makes the lock INVISIBLE, which keeps its space so the columns stay aligned.
	        	if (mWifiList.get(position).mSecurity.equalsIgnoreCase("open"))
	        		holder.mSecurity.setVisibility(View.INVISIBLE);
	        	else
	        		holder.mSecurity.setVisibility(View.VISIBLE);
		        //Render the WiFi signals icon
		        WifiSignalIcon wifiSignalIcon = WifiSignalIcon.getInstance();
		        // The entry's signal level is mapped to a drawable by the shared WifiSignalIcon
		        // instance.
		        holder.mSignal.setImageResource(wifiSignalIcon.getWifiSignalIcon(mWifiList.get(position).getLevelSignal()));
		        
	        }
	        return convertView;
	    }

	    private class ViewHolder {
	        TextView mSSID;
	        ImageView mSecurity;
	        ImageView mSignal;
	        ImageView mAddMore;
	        RelativeLayout mCellLayout;
	    }
	}

	/**
	 * Reads the fragment's mWifiList, which updateWifilist keeps equal to the adapter's list, so
	 * the position picks the entry that was drawn there.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "click SSID :" + mWifiList.get(position).mSSID);
			mCallback.onWifiSelected(false, mWifiList.get(position));
		}
	};

}
