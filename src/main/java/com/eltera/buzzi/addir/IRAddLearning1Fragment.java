/*
 * Offers five basic remote buttons (power, channel, volume, mute and input) as drag sources for a
 * learning screen. onCreateView inflates the layout and looks up each ImageView, then init gives
 * each one a long-press listener and tags it with a ControllWapper holding its IRKey. A long press
 * starts a system drag whose local state is the pressed view itself, so the drop target can read
 * the wrapper from the view's tag.
 */
package com.eltera.buzzi.addir;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRKey;

public class IRAddLearning1Fragment extends Fragment{
	private String TAG = getClass().getSimpleName();
	ImageView btnPower;
	ImageView btnChannel;
	ImageView btnVolumn;
	ImageView btnMute;
	ImageView btnInput;

	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(
					R.layout.ir_add_ir_learning_1, container, false);

			btnPower = (ImageView)v.findViewById(R.id.btnPower);
			btnChannel = (ImageView)v.findViewById(R.id.btnChannel);
			btnVolumn = (ImageView)v.findViewById(R.id.btnVolumn);
			btnMute = (ImageView)v.findViewById(R.id.btnMute);
			btnInput = (ImageView)v.findViewById(R.id.btnInput);
			// init needs the views found above; calling it earlier would hit null fields.
			init();
			return v;
	 }
	 
	 private void init() {
		 btnPower.setOnLongClickListener(new MyClickListener());
		 btnChannel.setOnLongClickListener(new MyClickListener());
		 btnVolumn.setOnLongClickListener(new MyClickListener());
		 btnMute.setOnLongClickListener(new MyClickListener());
		 btnInput.setOnLongClickListener(new MyClickListener());

		 // Channel and volume get 1 as the first constructor argument and the other three get 0;
		 // the two paired buttons are tagged with their up key codes.
		 btnPower.setTag(new ControllWapper(0, IRKey.POWER));
		 btnChannel.setTag(new ControllWapper(1, IRKey.CH_UP));
		 btnVolumn.setTag(new ControllWapper(1, IRKey.VOL_UP));
		 btnMute.setTag(new ControllWapper(0, IRKey.MUTE));
		 btnInput.setTag(new ControllWapper(0, IRKey.INPUT));
	 }
	 
		/**
		 * Holds no state, so giving each button its own instance behaves the same as sharing one.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private final class MyClickListener
				implements
					OnLongClickListener {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onLongClick(View view) {
				String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
				// The clip carries only empty text; the real payload is the view passed as local
				// state below.
				ClipData data = new ClipData("", mimeTypes, new ClipData.Item(""));
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(data, shadowBuilder, view, 0);
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		}
}
