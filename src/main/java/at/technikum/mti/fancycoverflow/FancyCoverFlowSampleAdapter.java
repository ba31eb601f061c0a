/*
 * Supplies the item views of a cover flow from a list of display names, with optional parallel
 * lists (devices, neighbors or type codes) that pick the icon for each index. getCoverFlowItem
 * inflates a cell or reuses one through its ViewHolder tag. It then highlights the cell from
 * either the single mSelectedPosition or the per-index mSelect flags, and chooses the icon by the
 * first mode that is set, in the order neighbor, IR, copy, name table. The modes are flags set by
 * setters or by the copy constructor, so the matching parallel list must be supplied and the flags
 * set before items are bound. Selection state lives here and is read again on each bind.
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
import com.eltera.cloud.Neighbor;
import com.eltera.utils.DeviceIconType;

import java.util.ArrayList;
import java.util.List;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

	private List<String> mList;
	private List<Device> mDeviceList;
	private List<Neighbor> mNeighborList;
	/**
	 * Type codes for copy mode, compared case-insensitively; read only when mIsCopy is true and
	 * expected to have an entry for each index of mList.
	 */
	private List<String> mDeviceTypeList;
	/**
	 * Index highlighted when multi-select is off; starts at the first item.
	 */
	private int mSelectedPosition = 0;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mIsCopy = false;
	private boolean mIsIR;
	private boolean mIsNeighbor = false;
	private boolean mIsMultiSelect = false;
	/**
	 * Decimal equipment id string read by the fallback icon switch; empty means no id and gives
	 * the default icon.
	 */
	private String mEquipmentId = "";
	/**
	 * One flag per item of mList, built in each constructor with only index 0 set. Its length
	 * never changes afterwards, so if mList grows, a multi-select bind or setItemClick at a new
	 * index throws IndexOutOfBoundsException.
	 */
	private ArrayList<Boolean> mSelect = new ArrayList<Boolean>();
	
	private static final String TAG = "FancyCoverFlowSampleAdapter";
	/**
	 * Cell size in dp, converted to pixels for the screen density each time a cell is inflated.
	 */
	private static final int COVERFLOW_WIDTH = 90;
	private static final int COVERFLOW_HEIGHT = 130;
	
	public FancyCoverFlowSampleAdapter(Context context, List<String> listData) { 
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = listData;
		// Matches the single-select default: every item starts unchecked except the first. An
		// empty list leaves mSelect empty and skips the set.
		for(int i=0; i<mList.size(); i++){
			mSelect.add(false);
		}
		if(mSelect.size()>0){
			mSelect.set(0, true);
		}
	}
	
	public FancyCoverFlowSampleAdapter(Context context, List<String> listData, List<Device> deviceList) { 
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = listData;
		mDeviceList = deviceList;
		for(int i=0; i<mList.size(); i++){
			mSelect.add(false);
		}
		if(mSelect.size()>0){
			mSelect.set(0, true);
		}
	}

	/**
	 * Stores the neighbor list but leaves mIsNeighbor false, so setIsNeighbor(true) is needed
	 * before neighbor icons are used, and the list must then cover every index of mList.
	 */
	public FancyCoverFlowSampleAdapter(Context context, List<String> listData, List<Neighbor> neighborList, String method) { 
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = listData;
		mNeighborList = neighborList;
		for(int i=0; i<mList.size(); i++){
			mSelect.add(false);
		}
		if(mSelect.size()>0){
			mSelect.set(0, true);
		}
	}
	
	/**
	 * The only constructor that turns on copy mode; deviceType must hold a code for each index of
	 * mList.
	 */
	public FancyCoverFlowSampleAdapter(Context context, List<String> listData, List<String> deviceType, boolean isCopy) { 
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = listData;
		mDeviceTypeList = deviceType;
		mIsCopy = isCopy;
		for(int i=0; i<mList.size(); i++){
			mSelect.add(false);
		}
		if(mSelect.size()>0){
			mSelect.set(0, true);
		}
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int i) {
		return mList.get( i );
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return i;
	}
	
	@Override
	public View getCoverFlowItem(int i, View ViewHolder, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;

			if (ViewHolder == null) {

				ViewHolder = mInflater.inflate(R.layout.cell_buzzi_list, null);

				viewHolder = new ViewHolder();

				viewHolder.background = (View)ViewHolder.findViewById(R.id.buzzi_image_bg);
				viewHolder.deviceImageView = (ImageView) ViewHolder.findViewById(R.id.buzzi_image);
				viewHolder.nameTextView = (TextView) ViewHolder.findViewById(R.id.buzzi_name);

				viewHolder.deviceImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Logs only when a cell is first inflated, not when it is reused.
				Log.d(TAG, "mList.get(position):"+mList.get( i ));
 
				final Resources r = mContext.getResources();
				// applyDimension scales by display density and the cast truncates; at density 2.0,
				// 90 dp gives 180 px and 130 dp gives 260 px.
				final int widthPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, COVERFLOW_WIDTH, r.getDisplayMetrics() );
				final int heightPx = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, COVERFLOW_HEIGHT, r.getDisplayMetrics() );
				Log.d(TAG, "widthPx"+widthPx+"heightPx"+heightPx);
				ViewHolder.setLayoutParams( new FancyCoverFlow.LayoutParams( widthPx, heightPx ) );
				
				// Keeping the holder as the tag lets reused cells skip the findViewById lookups.
				ViewHolder.setTag( viewHolder );

			} else {
				viewHolder = (ViewHolder) ViewHolder.getTag();
			}

		
		// Every bind sets background, name and icon on every path, so nothing from an earlier item
		// stays on a reused cell. Multi-select reads the per-index flags; otherwise only
		// mSelectedPosition is highlighted.
		if(mIsMultiSelect){
			if(mSelect.get(i)){
				viewHolder.background.setBackgroundResource( R.drawable.btn_device_item_focus_p );
			}else{
				viewHolder.background.setBackgroundResource( R.drawable.btn_device_item_focus_n );
			}
		}else{
			if(i==mSelectedPosition){
				viewHolder.background.setBackgroundResource( R.drawable.btn_device_item_focus_p );
			}else{
				viewHolder.background.setBackgroundResource( R.drawable.btn_device_item_focus_n );
			}
		}
		

			// The raw name is set first; the name-table branch below may replace it with a string
			// resource.
			viewHolder.nameTextView.setText( mList.get(i) );
		
		
			// Precedence is neighbor, then IR, then copy, then the name table, so when several
			// flags are set only the first one applies.
			if(mIsNeighbor){
				String deviceType = mNeighborList.get(i).getType();
				// Codes compare case-insensitively, so 0X1 also matches. A 0x1 neighbor whose name
				// contains BUZZILGT gets the light icon, and unknown codes fall to the default
				// buzzi icon.
				if(deviceType.equalsIgnoreCase("0x1")){
					if(mNeighborList.get( i ).getName().contains("BUZZILGT")){
			 			viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi_light );
			 		}else{
			 			viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi );
			 		}
				}else if(deviceType.equalsIgnoreCase("0x2")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_netti );
				}else if(deviceType.equalsIgnoreCase("0x3")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_ip_cam );
				}else if(deviceType.equalsIgnoreCase("0x5")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi_light );
				}else{
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi );
				}
			}else if (mIsIR) {
		 		// Without a device list, the displayed name alone decides between the light icon
		 		// and the default icon.
		 		if(mDeviceList!=null){
		 			if(mDeviceList.get(i).getProfile().getCustomer().contains("BUZZILGT")){
			 			viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi_light );
			 		} else {
			 			// Looks up a drawable by the name DeviceIconType returns for the device's
			 			// icon value; getIdentifier yields 0 when no drawable of that name exists.
			 			int deviceIcon = mContext.getResources().getIdentifier( DeviceIconType.getPicIcon( mDeviceList.get( i ).getIcon() ), "drawable", mContext.getPackageName() );
			 			viewHolder.deviceImageView.setImageResource( deviceIcon );
			 		}
		 		}else{
		 			if(mList.get(i).contains("BUZZILGT")){
			 			viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi_light );
			 		} else {
			 			viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi );
			 		}
		 		}
		 		
			} else if (mIsCopy){
				// Same code table as neighbor mode, except that 0x1 always gets the default icon
				// here, with no name check.
				String deviceType = mDeviceTypeList.get(i);
				if(deviceType.equalsIgnoreCase("0x1")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi );
				}else if(deviceType.equalsIgnoreCase("0x2")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_netti );
				}else if(deviceType.equalsIgnoreCase("0x3")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_ip_cam );
				}else if(deviceType.equalsIgnoreCase("0x5")){
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi_light );
				}else{
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_buzzi );
				}
			}else {
				// Names must match exactly and case-sensitively; a match replaces the text with a
				// localized string and picks the icon.
				if(mList.get(i).equals("TV BOX") ){
					viewHolder.nameTextView.setText(  R.string.deviceName_TV_BOX);
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_stb );
				}else if(mList.get(i).equals("TV") ){
					viewHolder.nameTextView.setText( R.string.deviceName_TV );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_tv );
				}else if(mList.get(i).equals("VCR") ){
					viewHolder.nameTextView.setText( R.string.deviceName_VCR );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_dvd_player );
				}else if(mList.get(i).equals("DVD") ){
					viewHolder.nameTextView.setText( R.string.deviceName_DVD );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_dvd_player );
				}else if(mList.get(i).equals("AUD") ){
					viewHolder.nameTextView.setText( R.string.deviceName_AUD );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_radio );
				}else if(mList.get(i).equals("CD") ){
					viewHolder.nameTextView.setText( R.string.deviceName_CD );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_dvd_player );
				}else if(mList.get(i).equals("MEDIA BOX") ){
					viewHolder.nameTextView.setText( R.string.deviceName_MEDIA_BOX );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_stb );
				}else if(mList.get(i).equals("STREAMING") ){
					viewHolder.nameTextView.setText( R.string.deviceName_STREAMING );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_stb );
				}else if(mList.get(i).equals("SAT/CBL") ){
					viewHolder.nameTextView.setText( R.string.deviceName_SAT_CBL );
					viewHolder.deviceImageView.setImageResource( R.drawable.ico_remote_control );
				}else if(mList.get(i).equals("PROJ") ){
					viewHolder.nameTextView.setText( R.string.deviceName_PROJ );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_proj );
				}else if(mList.get(i).equals("AC") ){
					viewHolder.nameTextView.setText( R.string.deviceName_AC );
					viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_ac );
				}else{
					// Reached only for names outside the table. An empty mEquipmentId falls to the
					// default icon; otherwise it must hold a decimal integer string set through
					// setmIRDeviceType, or Integer.valueOf throws NumberFormatException. The string
					// is parsed as decimal, so "10" matches case 0x0a and "36" matches 0x24.
					int EID = mEquipmentId.isEmpty() ? -1 : Integer.valueOf(mEquipmentId);
					switch (EID) {
					case 0x00:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_ac );
						break;
					case 0x01:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_tv );
						break;
					case 0x02:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_dvd_player );
						break;
					case 0x05:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_dvd_player );
						break;
					case 0x06:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_radio );
						break;
					case 0x07:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_dvd_player );
						break;
					case 0x0a:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_stb );
						break;
					case 0x0b:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_stb );
						break;
					case 0x0c:
						viewHolder.deviceImageView.setImageResource( R.drawable.ico_remote_control );
						break;
					case 0x24:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_proj );
						break;

					default:
						viewHolder.deviceImageView.setImageResource( R.drawable.pic_ico_tv );
						break;
					}
				}
			}
		return ViewHolder;
	}

	/**
	 * Only stores the index; a cell shows the new highlight the next time it is bound.
	 */
	public void updateSelectedPosition(int position) {
		mSelectedPosition = position;
	}
	
	public int getSelectedPosition(){
		return mSelectedPosition;
	}
	
	public boolean isIR() {
		return mIsIR;
	}

	public void setIR(boolean mIsIR) {
		this.mIsIR = mIsIR;
	}

	public void setIsMultiSelect(boolean isMultiSelect) {
		mIsMultiSelect = isMultiSelect;
	}
	
	public boolean getIsMultiSelect() {
		return mIsMultiSelect;
	}
	
	/**
	 * Toggles the flag at i, for example false to true and back again on a second call; it changes
	 * drawing only while multi-select is on.
	 */
	public void setItemClick(int i){
		mSelect.set(i, !mSelect.get(i));
	}
	
	public void setIsNeighbor(boolean isNeighbor) {
		mIsNeighbor = isNeighbor;
	}
	
	/**
	 * Expects a decimal integer string or an empty one, because the fallback icon switch parses it
	 * as decimal.
	 */
	public void setmIRDeviceType(String IRDeviceType) {
		mEquipmentId = IRDeviceType;
	}
	
	
	/**
	 * Holds the cell's child views and is stored as the inflated view's tag.
	 */
	public class ViewHolder {
		View background;
		ImageView deviceImageView;
		TextView nameTextView;
	}
}
