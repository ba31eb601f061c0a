/*
 * Supplies cover flow cells for a list of Device objects, each showing the device name over a
 * fixed icon. getCoverFlowItem inflates a cell once and keeps its child views in a ViewHolder tag
 * for reuse. On every bind it sets the background from mSelectedPosition, the name and the icon.
 * The selected index is set by updateSelectedPosition and read at bind time.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.cloud.Device;

import java.util.List;

public class IRSelectionAdapter extends FancyCoverFlowAdapter {

	private List<Device> mList;
	private int mSelectedPosition = 0;
	
	private Context mContext;
	private LayoutInflater mInflater;

	private static final String TAG = "IRSelectionAdapter";
	private static final int COVERFLOW_WIDTH = 90;
	private static final int COVERFLOW_HEIGHT = 130;
	
	public IRSelectionAdapter(Context context, List<Device> listData) { 
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = listData;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Device getItem(int i) {
		return mList.get( i );
	}

	@Override
	public long getItemId(int i) {
		// Ids are list positions, not device identities, so they shift if the list is reordered.
		return i;
	}
	
	@Override
	public View getCoverFlowItem(int i, View ViewHolder, ViewGroup viewGroup) {
		
		Log.d(TAG, "position:"+i);
		ViewHolder viewHolder = null;

		// A null view means there is no cell to reuse; the new cell is sized from 90 by 130 dp to
		// pixels for the current density.
		if (ViewHolder == null) {
			
			ViewHolder = mInflater.inflate(R.layout.cell_buzzi_list, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.background = (View)ViewHolder.findViewById(R.id.buzzi_image_bg);
			viewHolder.deviceImageView = (ImageView) ViewHolder.findViewById(R.id.buzzi_image);
			viewHolder.nameTextView = (TextView) ViewHolder.findViewById(R.id.buzzi_name);
			
			viewHolder.deviceImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			final Resources r = mContext.getResources();
			final int widthPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, COVERFLOW_WIDTH, r.getDisplayMetrics() );
			final int heightPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, COVERFLOW_HEIGHT, r.getDisplayMetrics() );
			Log.d(TAG, "widthPx"+widthPx+"heightPx"+heightPx);
			ViewHolder.setLayoutParams( new FancyCoverFlow.LayoutParams( widthPx, heightPx ) );
			
			ViewHolder.setTag( viewHolder );
			
		} else {
			// The tag set at inflation lets a reused cell skip the findViewById lookups.
			viewHolder = (ViewHolder) ViewHolder.getTag();
		}
		
		// Only one index is highlighted; a change made through updateSelectedPosition shows when
		// cells are bound again.
		if(i==mSelectedPosition){
			viewHolder.background.setBackgroundResource( R.drawable.btn_device_item_focus_p );
		}else{
			viewHolder.background.setBackgroundResource( R.drawable.btn_device_item_focus_n );
		}
		
		// Every bind resets background, name and icon, so a reused cell shows nothing from its
		// previous item.
		viewHolder.nameTextView.setText( mList.get(i).getName() );
		
		viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi );

		return ViewHolder;
	}

	/**
	 * Only stores the index; nothing is redrawn until the cells are bound again.
	 */
	public void updateSelectedPosition(int position) {
		mSelectedPosition = position;
	}
	
	public int getSelectedPosition(){
		return mSelectedPosition;
	}
	
	public class ViewHolder {
		View background;
		ImageView deviceImageView;
		TextView nameTextView;

	}
}
