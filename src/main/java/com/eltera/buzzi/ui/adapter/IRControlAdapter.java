/*
 * Backs a grid of IR remote buttons: getView builds or reuses an ImageView per position, shows the
 * drawable at that index in mNormalThumblds, and attaches a touch listener that swaps in the same
 * index from mPressThumblds while the finger is down. The three arrays share one index space of 21
 * entries, so getCount, taken from the normal array, also bounds the pressed drawables and the key
 * code strings. Adding a button means adding an entry at the same index in each array. The
 * constructor only stores the context and calls TLVCommand.getInstance().
 */
package com.eltera.buzzi.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.cloud.TLVCommand;

public class IRControlAdapter extends BaseAdapter {
	private final String TAG = "IRControlAdapter";
	/**
	 * Used only to create new ImageViews in getView.
	 */
	private Context mContext;

	public IRControlAdapter(Context c) {
		mContext = c;
		// Called for its effect; the returned instance is not kept here.
		TLVCommand.getInstance();
	}

	/**
	 * Drawable IDs shown at rest, one per button; the position passed to getView indexes this
	 * array directly.
	 */
	private Integer[] mNormalThumblds = {
			R.drawable.btn_ir_power_n, R.drawable.btn_ir_mute_n,
			R.drawable.btn_ir_play_pause_n, R.drawable.btn_ir_setup_n,
			R.drawable.btn_ir_sel_down_n, R.drawable.btn_ir_sel_up_n,
			R.drawable.btn_ir_eq_n, R.drawable.btn_ir_vol_down_n,
			R.drawable.btn_ir_vol_up_n, R.drawable.btn_num_0_n,
			R.drawable.btn_ir_rew_n, R.drawable.btn_ir_ff_n,
			R.drawable.btn_num_1_n, R.drawable.btn_num_2_n,
			R.drawable.btn_num_3_n, R.drawable.btn_num_4_n,
			R.drawable.btn_num_5_n, R.drawable.btn_num_6_n,
			R.drawable.btn_num_7_n, R.drawable.btn_num_8_n,
			R.drawable.btn_num_9_n };

	/**
	 * Pressed drawables, ordered entry for entry with mNormalThumblds; if this array were shorter,
	 * ACTION_DOWN on the missing positions would throw.
	 */
	private Integer[] mPressThumblds = {
			R.drawable.btn_ir_power_p, R.drawable.btn_ir_mute_p,
			R.drawable.btn_ir_play_pause_p, R.drawable.btn_ir_setup_p,
			R.drawable.btn_ir_sel_down_p, R.drawable.btn_ir_sel_up_p,
			R.drawable.btn_ir_eq_p, R.drawable.btn_ir_vol_down_p,
			R.drawable.btn_ir_vol_up_p, R.drawable.btn_num_0_p,
			R.drawable.btn_ir_rew_p, R.drawable.btn_ir_ff_p,
			R.drawable.btn_num_1_p, R.drawable.btn_num_2_p,
			R.drawable.btn_num_3_p, R.drawable.btn_num_4_p,
			R.drawable.btn_num_5_p, R.drawable.btn_num_6_p,
			R.drawable.btn_num_7_p, R.drawable.btn_num_8_p,
			R.drawable.btn_num_9_p };

	/**
	 * Hex key code strings, 21 of them in the same order as the drawable arrays, so index i lines
	 * up with button i.
	 */
	private String[] mKeyCodes = { 
		"f33fc9203b79cff5cc543c5b91301c53914c8202dd30747acc08590b910035ac0111115f6422226d5121635d601270746f759775454545450000000000000000000000000000000000000000000000004a",
		"033f8a1a2b3dc3a3e154305b8c3015538c4c7d02d830357ae108500b8c00e0ab0111115f6422226d5211635d5f2270746f7597300000000000000000000000000000000000000000000000000000000072",
		"5101009600d20e14cc5405598b300db0014d4f004c30005200004c000000304e0000004e5200004c3000524c4e004e524c3052300000000000000000000000000000000000000000000000000000000054",
		"904104172c95d115e854435b93301c53934c8302df308d7ae808610b93006dac0111115f6422226d5112635d602170746f755230000000000000000000000000000000000000000000000000000000004d",
		"113fcd372c80d0fbe8543f5b93301b53934c7e02df30787ae808630b93004fac0111115f6422226d5212635d5f2170746f759730000000000000000000000000000000000000000000000000000000008f",
		"2e3ff2643da8d23104554f5b94301c53944c7f02e0309d7a0409680b940095ac0111115f6422226d5122635d601170746f759730000000000000000000000000000000000000000000000000000000002f",
		"113f0e3d2bc1d246e854475b93301d53934c8602df30b97ae808630b9300907f0111115f6422226d5111735d602260746f7552300000000000000000000000000000000000000000000000000000000085",
		"0eb996cd26385b7bf5543b5b93301b53934c8202df30637af5084d0b9300ddab0d0001595f00ada93111635d602270736e4173411122122223456745000000000000000000000000000000000000000035",
		"033fd9293b8cc503e1543f5b8c3017538c4c7f02d830847ae108530b8c005fac0111115f6422226d5121735d601260746f7597300000000000000000000000000000000000000000000000000000000076",
		"203f047a2cbac864fd54735b8d3019538d4c8302d930af7afd088c0b8d00b9ac0111115f6422226d5112735d602160746f75973000000000000000000000000000000000000000000000000000000000c6",
		"113fe4312c97ce0ae854395b93301953934c7e02df308f7ae808540b93007cac0111115f6422226d5212735d5f2160746f75973000000000000000000000000000000000000000000000000000000000f1",
		"033fe8273c9bc50ee1543b5b8c3017538c4c7f02d830937ae108500b8c007fac0111115f6422226d5122735d601160746f759775000000000000000000000000000000000000000000000000000000000b",
		"033fda272b8dc504e1543f5b8c3017538c4c7f02d830857ae108540b8c00977f0111115f6422226d5111645d60226f746f755230000000000000000000000000000000000000000000000000000000002f",
		"824107ff2b98c509e154395b8c3017538c4c7f02d830907ae108500b8c0075ac0111115f6422226d5211645d5f226f746f75523000000000000000000000000000000000000000000000000000000000d1",
		"7240ecde3b7acbdecc54285b91301853914c7b02dd30757acc08440a91003fac0111115f6422226d5121645d60126f746f75523000000000000000000000000000000000000000000000000000000000c9",
		"904110132ca1d11de8543f5b93301c53934c8302df30997ae808580b930089ac0111115f6422226d5112645d60216f746f7552300000000000000000000000000000000000000000000000000000000084",
		"4c1dd92c317ac008e854395b93301c53934c8302df30947ae808550b93007cac07004cac5311115d4222746d701260635d517352234545454545454560000000000000000000000000000000000000004a",
		"2e3fdd583d93d1110455455b94301b53944c7e02e030887a0409690b9400987f0111115f6422226d5122645d60116f746f7552300000000000000000000000000000000000000000000000000000000049",
		"393ff25d2ca5c51a17553d5b8c3017538c4c7f02d8309d7a1709550b8c0093ac0111115f6422226d5111745d60225f746f75973000000000000000000000000000000000000000000000000000000000d5",
		"033fee252ba1c516e1543d5b8c3017538c4c7f02d830997ae108570b8c00977f0111115f6422226d5211745d5f225f746f755230000000000000000000000000000000000000000000000000000000007c",
		"113fde453b91d01ce8544f5b93301b53934c7f02df30897ae808670b9300977f0111115f6422226d5121745d60125f746f75523000000000000000000000000000000000000000000000000000000000eb"};

	@Override
	public int getCount() {
		// The normal drawable array sets the button count, so the other two arrays must be at
		// least this long.
		return mNormalThumblds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageview;
		// A null convertView means no recycled view is available, so a new one gets wrap-content
		// size and center crop; a reused view keeps the settings it was given when it was created.
		if (convertView == null) {
			imageview = new ImageView(mContext);
			imageview.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageview = (ImageView) convertView;
		}
		// Reset to the normal drawable even on a reused view, which may still show another
		// position's pressed image.
		imageview.setImageResource(mNormalThumblds[position]);
		// The view ID equals the position, for example ID 1 for the mute button at index 1.
		imageview.setId(position);
		// Final copy so the anonymous listener can reach the view.
		final ImageView view = imageview;
		// Swap between the pressed and normal drawable while the button is touched
		imageview.setOnTouchListener(new View.OnTouchListener() {
			// ACTION_MOVE and other actions match no case, so the pressed image stays while the
			// finger moves.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					view.setImageResource(mPressThumblds[position]);
					break;
				case MotionEvent.ACTION_UP:
					view.setImageResource(mNormalThumblds[position]);
					break;
				// Cancel arrives when the gesture is taken away, for example by a scrolling
				// parent; without restoring the normal image here, the button would stay drawn as
				// pressed.
				case MotionEvent.ACTION_CANCEL:
					view.setImageResource(mNormalThumblds[position]);
					break;
				}
				// Returning true consumes every event, which keeps ACTION_UP and ACTION_CANCEL
				// arriving after ACTION_DOWN; it also means the view's own onTouchEvent, and with
				// it click detection, does not run.
				return true;
			}
		});
		return imageview;
	}
}
