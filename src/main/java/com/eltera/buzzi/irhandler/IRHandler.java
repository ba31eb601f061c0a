/*
 * Binds on-screen remote-control buttons to infrared commands for one device, and helps a layout
 * editor that places those keys in grid cells. A single table maps each button view id to its IR
 * key and two drawables. findViews walks that table to attach either click listeners or the split
 * touch listeners for the channel, volume and d-pad controls, and each press ends in
 * IREvent.sendCommand with the device's gid. For devices of type "AC", a state map is sent with
 * every click and replaced by the returned map, and the screen then shows its mode, fan, power and
 * temperature digits. The public list helpers work on ControllWapper objects: they give a wrapper
 * its drawable, size and bitmap copy, check that all keys of a cell have codes, find a wrapper by
 * key and cell, and recycle bitmaps.
 */
package com.eltera.buzzi.irhandler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addir.Cell;
import com.eltera.buzzi.addir.ControllWapper;
import com.eltera.cloud.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IRHandler implements View.OnClickListener {
	private String TAG = this.getClass().getSimpleName();

	/**
	 * Each row holds four ints: the view id (column OBJECT_ID), the IR key (column KEY_ID), a
	 * selector drawable (column 2) and a normal-state drawable (column 3). onClick, findViews and
	 * setDrawableIdAndSize all scan the rows in order, so when a value repeats, the earliest row
	 * wins.
	 */
	private int[][] mControllerId;
	/**
	 * These arrays list the sub-keys that must all have codes before a composite control counts as
	 * set. isAllMutliKeySuccess picks one of the three arrays by the control's opcode: OK, VOL_UP
	 * or CH_UP.
	 */
	private int[] mDpadKeyId ;
	private int[] mVolKeyId ;
	private int[] mChKeyId ;

	/**
	 * Holds the last known AC state, keyed by the IRKey.ST* names. It stays null for any device
	 * whose RC type is not "AC", and every AC click replaces it with the map that sendCommand
	 * returns.
	 */
	private HashMap<String, String> mACState;
	private IREvent mIrEvent;
	private Device mDevice;

	/**
	 * These views show the AC state and are only set by findViews for AC devices; ac_mode, ac_fan
	 * and ac_power are the same views as the mode, fan and power buttons.
	 */
	private TextView ac_mode;
	private TextView ac_fan;
	private TextView ac_power;
	private ImageView ac_temp_left;
	private ImageView ac_temp_right;

	private final int OBJECT_ID = 0;
	private final int KEY_ID = 1;

	/**
	 * Builds only the lookup tables; both public constructors call it first and then set the
	 * device and the IREvent.
	 */
	public IRHandler(){
		mControllerId = new int[][] { 
				{ R.id.btnPow           , IRKey.POWER    , R.drawable.power_selector        , R.drawable.btn_power_n},
				{ R.id.btnInput         , IRKey.INPUT    , R.drawable.input_selector        , R.drawable.btn_input_n},
				{ R.id.bKeyRemotePass1  , IRKey.KEYCODE_1, R.drawable.key_number1_selector  , R.drawable.btn_num_1_n }, 
				{ R.id.bKeyRemotePass2  , IRKey.KEYCODE_2, R.drawable.key_number2_selector  , R.drawable.btn_num_2_n }, 
				{ R.id.bKeyRemotePass3  , IRKey.KEYCODE_3, R.drawable.key_number3_selector  , R.drawable.btn_num_3_n }, 
				{ R.id.bKeyRemotePass4  , IRKey.KEYCODE_4, R.drawable.key_number4_selector  , R.drawable.btn_num_4_n }, 
				{ R.id.bKeyRemotePass5  , IRKey.KEYCODE_5, R.drawable.key_number5_selector  , R.drawable.btn_num_5_n }, 
				{ R.id.bKeyRemotePass6  , IRKey.KEYCODE_6, R.drawable.key_number6_selector  , R.drawable.btn_num_6_n }, 
				{ R.id.bKeyRemotePass7  , IRKey.KEYCODE_7, R.drawable.key_number7_selector  , R.drawable.btn_num_7_n }, 
				{ R.id.bKeyRemotePass8  , IRKey.KEYCODE_8, R.drawable.key_number8_selector  , R.drawable.btn_num_8_n }, 
				{ R.id.bKeyRemotePass9  , IRKey.KEYCODE_9, R.drawable.key_number9_selector  , R.drawable.btn_num_9_n }, 
				{ R.id.bKeyRemotePass0  , IRKey.KEYCODE_0, R.drawable.key_number0_selector  , R.drawable.btn_num_0_n }, 
				{ R.id.btnDash          , IRKey.DASH     , R.drawable.dash_selector         , R.drawable.btn_dash_n},
				{ R.id.btnEnter         , IRKey.ENTER    , R.drawable.enter_selector        , R.drawable.btn_enter_n},
				{ R.id.btnChannel       , IRKey.CH_UP    , R.drawable.btn_ch_n              , R.drawable.btn_ch_n},
				{ R.id.btnVolume        , IRKey.VOL_UP   , R.drawable.btn_vol_n             , R.drawable.btn_vol_n },
				{ R.id.btnRec           , IRKey.REC      , R.drawable.rec_selector          , R.drawable.btn_rec_n},
				{ R.id.btnMute          , IRKey.MUTE     , R.drawable.mute_selector         , R.drawable.btn_mute_n},
				{ R.id.btnMenu          , IRKey.MENU     , R.drawable.menu2_selector        , R.drawable.btn_menu2_n },
				{ R.id.imgKeyInfo       , IRKey.INFO     , R.drawable.info_selector         , R.drawable.btn_info_n },
				{ R.id.imgKeyOK         , IRKey.OK       , R.drawable.btn_dpad_n            , R.drawable.btn_dpad_n},
				{ R.id.imgBack          , IRKey.BACK     , R.drawable.back2_selector        , R.drawable.btn_back2_n},
				{ R.id.imgCaption       , IRKey.CC       , R.drawable.subtitle_selector     , R.drawable.btn_subtitle_n},
				{ R.id.imgGuide         , IRKey.GUIDE    , R.drawable.epg_selector          , R.drawable.btn_epg_n},
				{ R.id.imgExit          , IRKey.EXIT     , R.drawable.exit_selector         , R.drawable.btn_exit_n},
				{ R.id.btnRed           , IRKey.RED      , R.drawable.color_key_red_selector, R.drawable.btn_color_key_red_n},
				{ R.id.btnYellow        , IRKey.YELLOW   , R.drawable.color_key_yellow_selector, R.drawable.btn_color_key_yellow_n},
				{ R.id.btnGreen         , IRKey.GREEN    , R.drawable.color_key_green_selector, R.drawable.btn_color_key_green_n},
				{ R.id.btnBlue          , IRKey.BLUE     , R.drawable.color_key_blue_selector, R.drawable.btn_color_key_blue_n},
				{ R.id.btnSkipDown      , IRKey.SKIP_DOWN, R.drawable.skip_less_selector    , R.drawable.btn_skip_less_n},
				{ R.id.btnSkipUp        , IRKey.SKIP_UP  , R.drawable.skip_add_selector     , R.drawable.btn_skip_add_n},
				{ R.id.btnRew           , IRKey.REW      , R.drawable.rew_selector          , R.drawable.btn_rew_n}, 
				{ R.id.btnFf            , IRKey.FF       , R.drawable.ff_selector           , R.drawable.btn_ff_n}, 
				{ R.id.btnStop          , IRKey.STOP     , R.drawable.stop_selector         , R.drawable.btn_stop_n}, 
				{ R.id.btnPause         , IRKey.PAUSE    , R.drawable.pause_selector        , R.drawable.btn_pause_n}, 
				{ R.id.btnPlay          , IRKey.PLAY     , R.drawable.play_selector         , R.drawable.btn_play_n},
				{ R.id.btnEject         , IRKey.EJECT     , R.drawable.eject_selector         , R.drawable.btn_eject_n},
				{ R.id.btnMode          , IRKey.MODE     , R.drawable.mode_selector         , R.drawable.btn_mode_n},
				{ R.id.btnTempUp        , IRKey.TEMP_UP  , R.drawable.temp_add_selector     , R.drawable.btn_temp_add_n},
				{ R.id.btnTempDown      , IRKey.TEMP_DOWN, R.drawable.temp_less_selector    , R.drawable.btn_temp_less_n},
				{ R.id.btnFan           , IRKey.FAN      , R.drawable.fan_speed_selector     , R.drawable.btn_fan_speed_n},
				{ R.id.btnPreviousCh    , IRKey.PREVIOUS , R.drawable.pre_selector          , R.drawable.btn_previous_ch_n}
			};
		// The first element of each array is the key the composite control is stored under in the
		// table: OK for the d-pad, and VOL_UP and CH_UP for the two rockers.
		mDpadKeyId = new int[] { IRKey.OK, IRKey.UP, IRKey.DOWN, IRKey.LEFT, IRKey.RIGHT };
		mVolKeyId = new int[] { IRKey.VOL_UP, IRKey.VOL_DOWN };
		mChKeyId = new int[] { IRKey.CH_UP, IRKey.CH_DOWN };

		
	}

	/**
	 * Sets up a live remote screen. mDevice must be assigned before findViews, because findViews
	 * reads its RC type, and the AC state is seeded before any click can send it.
	 */
	public IRHandler(Activity activity, Device device) {
		this();
		mDevice = device;
		String mainId = mDevice.getRCMainId();
		if(mDevice.getRCType() != null && mDevice.getRCType().equals("AC")){
			iniACState();
		}
		
		mIrEvent = new IREvent(activity, mainId);
		this.findViews(activity);

	}
	/**
	 * Takes an existing IREvent and binds no views, so no listeners are attached and the AC
	 * display views stay null; the list helpers below use neither the views nor the IREvent.
	 */
	public IRHandler(Device device, IREvent mIrEvent2) {
		this();
		mDevice = device;
		mIrEvent = mIrEvent2;
		if(mDevice.getRCType() != null && mDevice.getRCType().equals("AC")){
			iniACState();
		}
	}
	/**
	 * Seeds the AC state that goes out with the first command. The temperature "25" is later drawn
	 * by showTemp as the digits 2 and 5.
	 */
	private void iniACState() {
		mACState = new HashMap<String, String>();
		String defaultPower = "ON" ;
		String defaultMode = "COOL" ;
		String defaultTemp = "25" ;
		String defaultFan = "FAN HI" ;
		String defaultSwing = "ON" ;

		mACState.put(IRKey.STPOWER, defaultPower);
		mACState.put(IRKey.STMODE, defaultMode);
		mACState.put(IRKey.STTEMP, defaultTemp);
		mACState.put(IRKey.STFAN, defaultFan);
		mACState.put(IRKey.STSWING, defaultSwing);

	}
	private void findViews(Activity activity) {
		// A view missing from the current layout comes back null and setListener skips it, so one
		// table can serve layouts that show only some of the buttons.
		for (int i = 0; i < mControllerId.length; i++) {
			View v = (View) activity.findViewById(mControllerId[i][OBJECT_ID]);
			setListener(v, mControllerId[i][OBJECT_ID]);
		}

		if(mDevice.getRCType() != null && mDevice.getRCType().equals("AC")){
			// The mode, fan and power rows were already given click listeners above; here the same
			// views are also kept as TextViews so that onClick can write state text into them.
			ac_temp_left = (ImageView) activity.findViewById(R.id.ac_temp_left);
			ac_temp_right = (ImageView) activity.findViewById(R.id.ac_temp_right);

			ac_mode = (TextView) activity.findViewById(R.id.btnMode);
			ac_fan = (TextView) activity.findViewById(R.id.btnFan);
			ac_power = (TextView) activity.findViewById(R.id.btnPow);

		}

	}

	/**
	 * Chooses how each control takes input. The channel and volume rockers get a listener that
	 * tells the top half from the bottom, the OK view gets the d-pad listener that reports a
	 * direction, and every other button uses this class's onClick.
	 */
	private void setListener(View v, int id) {
		if (v != null) {
			if (id == R.id.btnChannel || id == R.id.btnVolume) {
				v.setOnTouchListener(new TopBottomTouchListener(v, id));
			} else if (id == R.id.imgKeyOK) {
				v.setOnTouchListener(new DpadTouchListener(v));
			} else {
				v.setOnClickListener(this);
			}
		}
	}

	/**
	 * Looks up the wrapper's key id in the table and fills in its size, selector drawable and a
	 * bitmap of the normal-state drawable; a key id absent from the table leaves the wrapper
	 * unchanged. Size is 2 for OK, 1 for CH_UP and VOL_UP, and 0 for every other key, matching the
	 * composite controls handled in isAllMutliKeySuccess.
	 */
	public void setDrawableIdAndSize(Context context, ControllWapper controllWapper) {
		for (int i = 0; i < mControllerId.length; i++) {
			if (controllWapper.getKeyId() == mControllerId[i][KEY_ID]) {
				if (mControllerId[i][KEY_ID] == IRKey.OK) {
					controllWapper.setSize(2);
				} else if (mControllerId[i][KEY_ID] == IRKey.CH_UP || mControllerId[i][KEY_ID] == IRKey.VOL_UP) {
					controllWapper.setSize(1);
				} else {
					controllWapper.setSize(0);
				}
				final int DRAWABLE_ID = 2;
				controllWapper.setDrawableId(mControllerId[i][DRAWABLE_ID]);
				// A new ImageView turns the resource id into a Drawable, which is then read below
				// as a bitmap.
				ImageView imageView = new ImageView(context);
				final int DRAWABLE_N_ID = 3;
				imageView.setImageResource(mControllerId[i][DRAWABLE_N_ID]);
				imageView.buildDrawingCache();
				// The cast requires each normal-state drawable in column 3 to be a bitmap; a
				// vector or shape drawable there would throw ClassCastException. The wrapper then
				// owns a copy of this bitmap until releaseWrapperBitmap recycles it.
				Bitmap bm = ((BitmapDrawable) imageView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
				controllWapper.setBitmap(bm);
				Log.d(TAG, ">>> setDrawableIdAndSize id: " + controllWapper.getKeyId() + ", bm: " + bm);
				// The first row with this key id is the key itself: TEMP_UP, TEMP_DOWN and FAN
				// reuse the ids of 0, 1 and PLAY further down the table.
				break;
			}
		}
	}

	/**
	 * Recycles each wrapper bitmap and clears the reference, so a second call, or a wrapper that
	 * has no bitmap, is skipped; a null list is ignored. A wrapper must not draw its bitmap after
	 * this call.
	 */
	public void releaseWrapperBitmap(List<ControllWapper> results1) {
		for (int i = 0; results1 != null && i < results1.size(); i++) {
			Bitmap bm = results1.get(i).getBitmap();
			if (bm != null) {
				Log.d(TAG, "releaseWrapperBitmap bm:" + bm);
				bm.recycle();
				results1.get(i).setBitmap(null);
			}
		}
	}

	/**
	 * Tells whether the control at controllWapper's cell is fully learned. For OK, VOL_UP and
	 * CH_UP, every sub-key in the matching array needs a wrapper with the same key id and cell and
	 * a non-null key code; for any other opcode, only controllWapper's own code is checked. A null
	 * results list gives false in every case.
	 */
	public boolean isAllMutliKeySuccess(List<ControllWapper> results, ControllWapper controllWapper, int opcode) {
		boolean isDone = true;
		if (results != null) {
			int[] keyId = null;
			if (opcode == IRKey.VOL_UP) {
				keyId = mVolKeyId;
			}else if (opcode == IRKey.CH_UP) {
				keyId = mChKeyId;
			} else if (opcode == IRKey.OK) {
				keyId = mDpadKeyId;
			} else {
				if (controllWapper.getKeyCode() != null)
					return isDone;
				else
					return false;
			}

			// Example: opcode VOL_UP, where VOL_UP is coded but VOL_DOWN is still null, gives
			// count 1 against length 2, so the method returns false. The inner break stops at the
			// first wrapper found for a sub-key, so a duplicate in results is never counted twice.
			int count = 0;
			for (int j = 0; j < keyId.length; j++) {
				final int key = keyId[j];
				for (int i = 0; i < results.size(); i++) {
					final ControllWapper wapper = results.get(i);
					if (wapper.getKeyId() == key && wapper.getCell().getJ() == controllWapper.getCell().getJ() && wapper.getCell().getI() == controllWapper.getCell().getI()) {
						if (wapper.getKeyCode() != null) {
							count++;
						}
						break;
					}
				}

			}
			if (count == keyId.length){
				return isDone;
			}
		}
		return false;
	}
	
	/**
	 * Merges both lists into a new list, leaving the inputs untouched, and returns true as soon as
	 * any wrapper lacks a key code; two null or empty lists give false.
	 */
	public boolean hasDataNotSet(List<ControllWapper> results1, List<ControllWapper> results2) {
		boolean notSet = false;
		List<ControllWapper> allControllWapper = new ArrayList<ControllWapper>();
		if(results1 != null){
			allControllWapper.addAll(results1);
		}
		if(results2 != null){
			allControllWapper.addAll(results2);
		}
		for(int i=0;i < allControllWapper.size(); i++){
			if(allControllWapper.get(i).getKeyCode() == null){
				notSet = true;
				break;
			}
		}
		return notSet;
	}

	/**
	 * Returns the first wrapper with this key id at the cell's i and j, or null when nothing
	 * matches or the list is null, so callers must handle null.
	 */
	public ControllWapper getControllWapper(List<ControllWapper> results, Cell cell, int key) {
		for (int i = 0; results != null && i < results.size(); i++) {
			ControllWapper wapper = results.get(i);
			if (wapper.getKeyId() == key && wapper.getCell().getI() == cell.getI() && wapper.getCell().getJ() == cell.getJ()) {
				return wapper;
			}
		}
		Log.d(TAG, "getControllWapper not found keyId:" + key);
		return null;
	}

	/**
	 * Maps the clicked view back to its table row and sends that row's IR key; only the first
	 * matching row is used.
	 */
	@Override
	public void onClick(View view) {
		for (int i = 0; i < mControllerId.length; i++) {
			if (view.getId() == mControllerId[i][OBJECT_ID]) {
				Log.d(TAG, "onClick View at:" + i);
				if (mDevice.getRCType() != null && mDevice.getRCType().equals("AC")) {
					// An AC command carries the current state, and the returned map becomes the
					// new state, so each later click builds on it; the text and temperature views
					// are then refreshed from that map.
					this.mACState = mIrEvent.sendCommand(mDevice.getGid(), mControllerId[i][KEY_ID], "2", mACState);
					Log.d(TAG, "onClick" +" stPower= "+mACState.get(IRKey.STPOWER)+", stMode= "+mACState.get(IRKey.STMODE)+", stTemp= "+mACState.get(IRKey.STTEMP)+", stFan= "+mACState.get(IRKey.STFAN)+", stSwing= "+mACState.get(IRKey.STSWING));
					ac_mode.setText(mACState.get(IRKey.STMODE));
					ac_fan.setText(mACState.get(IRKey.STFAN));
					ac_power.setText(mACState.get(IRKey.STPOWER));
					showTemp(mACState.get(IRKey.STTEMP));

				} else {
					mIrEvent.sendCommand(mDevice.getGid(), mControllerId[i][KEY_ID], "2");
				}
				break;
			}
		}

	}
	/**
	 * Shows a two-digit temperature as two images: "25" gives 25/10 = 2 on the left and 25%10 = 5
	 * on the right. A digit outside 0-9, as from 100 or a negative value, falls to default and
	 * leaves that image as it was; a non-numeric string makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void showTemp(String temp) {
		int Temp = Integer.parseInt(temp);
		int[] digit = { Temp/10, Temp%10 };
		for( int i=0; i<2; i++) {
			switch ( digit[i] ) {
			case 0:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_0);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_0);
				break;
			case 1:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_1);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_1);
				break;
			case 2:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_2);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_2);
				break;
			case 3:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_3);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_3);
				break;
			case 4:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_4);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_4);
				break;
			case 5:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_5);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_5);
				break;
			case 6:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_6);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_6);
				break;
			case 7:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_7);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_7);
				break;
			case 8:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_8);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_8);
				break;
			case 9:
				if( i == 0 )
					ac_temp_left.setImageResource(R.drawable.temperature_9);
				else
					ac_temp_right.setImageResource(R.drawable.temperature_9);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Handles the channel and volume rockers. Each callback runs its super call first, the
	 * selector callbacks swap in a pressed background for one half, and only onNothing sends a
	 * command.
	 */
	private class TopBottomTouchListener extends MapperTopBottomTouchListener {
		private View mView;
		private int mId;

		private TopBottomTouchListener(View v, int id) {
			this.mView = v;
			mId = id;
		}

		@Override
		public void onNothing() {
			super.onNothing();
			if (mId == R.id.btnChannel) {
				mView.setBackgroundResource(R.drawable.btn_ch_n);
				Log.d(TAG, "onClick View channel at:" + this.getActionType());
				// 0: top half pressed, 1: bottom half pressed
				if (this.getActionType() == 0) {
					mIrEvent.sendCommand(mDevice.getGid(), IRKey.CH_UP, "2");
				} else if (this.getActionType() == 1) {
					mIrEvent.sendCommand(mDevice.getGid(), IRKey.CH_DOWN, "2");
				}
			} else {
				mView.setBackgroundResource(R.drawable.btn_vol_n);
				Log.d(TAG, "onClick View volume at:" + this.getActionType());
				if (this.getActionType() == 0) {
					mIrEvent.sendCommand(mDevice.getGid(), IRKey.VOL_UP, "2");
				} else if (this.getActionType() == 1) {
					mIrEvent.sendCommand(mDevice.getGid(), IRKey.VOL_DOWN, "2");
				}
			}
		}

		@Override
		public void onSelectorTop() {
			super.onSelectorTop();
			if (mId == R.id.btnChannel) {
				mView.setBackgroundResource(R.drawable.btn_ch_add_p);
			} else {
				mView.setBackgroundResource(R.drawable.btn_vol_add_p);
			}
		}

		@Override
		public void onSelectorBottom() {
			super.onSelectorBottom();
			if (mId == R.id.btnChannel) {
				mView.setBackgroundResource(R.drawable.btn_ch_less_p);
			} else {
				mView.setBackgroundResource(R.drawable.btn_vol_less_p);
			}
		}
	}

	/**
	 * Handles the d-pad. Each onSelector callback swaps in the pressed image for one direction or
	 * the centre, and onNothing restores the normal image and sends the key.
	 */
	private class DpadTouchListener extends MapperTouchListener {
		private ImageView mView;

		public DpadTouchListener(View v) {
			// The cast needs the view with id imgKeyOK to be an ImageView; any other type throws
			// ClassCastException when the listener is built in setListener.
			this.mView = (ImageView) v;
		}

		@Override
		public void onNothing() {
			super.onNothing();
			mView.setImageResource(R.drawable.btn_dpad_n);
			Log.d(TAG, "onClick View dpad at:" + this.getActionType());
			// The action type is sent as the IR key itself, so the superclass must report IRKey
			// values here; -1 means no direction, and nothing is sent.
			if (this.getActionType() != -1)
				mIrEvent.sendCommand(mDevice.getGid(), this.getActionType(), "2");
		}

		@Override
		public void onSelectorBottom() {
			super.onSelectorBottom();
			mView.setImageResource(R.drawable.btn_dpad_down_p);
		}

		@Override
		public void onSelectorTop() {
			super.onSelectorTop();
			mView.setImageResource(R.drawable.btn_dpad_up_p);
		}

		@Override
		public void onSelectorLeft() {
			super.onSelectorLeft();
			mView.setImageResource(R.drawable.btn_dpad_left_p);
		}

		@Override
		public void onSelectorRight() {
			super.onSelectorRight();
			mView.setImageResource(R.drawable.btn_dpad_right_p);
		}

		@Override
		public void onSelectorMid() {
			super.onSelectorMid();
			mView.setImageResource(R.drawable.btn_dpad_ok_p);
		}
	}
}
