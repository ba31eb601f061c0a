/*
 * Offers the ten digit buttons, 0 to 9, as drag sources for the learning screen. onCreateView
 * inflates the third learning layout, finds each digit ImageView and calls init. init gives each
 * one a long-press listener and a ControllWapper tag with the matching numeric IRKey. A long press
 * starts a system drag with the pressed view as local state, so whoever handles the drop gets the
 * key from that view's tag rather than from the clip data.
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

public class IRAddLearning3Fragment extends Fragment {
	
	ImageView btnNum1;
	ImageView btnNum2;
	ImageView btnNum3;
	ImageView btnNum4;
	ImageView btnNum5;
	ImageView btnNum6;
	ImageView btnNum7;
	ImageView btnNum8;
	ImageView btnNum9;
	ImageView btnNum0;

	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(
					R.layout.ir_add_ir_learning_3, container, false);
			btnNum1 = (ImageView)v.findViewById(R.id.btnNum1);
			btnNum2 = (ImageView)v.findViewById(R.id.btnNum2);
			btnNum3 = (ImageView)v.findViewById(R.id.btnNum3);
			btnNum4 = (ImageView)v.findViewById(R.id.btnNum4);
			btnNum5 = (ImageView)v.findViewById(R.id.btnNum5);
			btnNum6 = (ImageView)v.findViewById(R.id.btnNum6);
			btnNum7 = (ImageView)v.findViewById(R.id.btnNum7);
			btnNum8 = (ImageView)v.findViewById(R.id.btnNum8);
			btnNum9 = (ImageView)v.findViewById(R.id.btnNum9);
			btnNum0 = (ImageView)v.findViewById(R.id.btnNum0);
			// Runs only after all ten lookups, because init uses every field; a missing id in the
			// layout would leave a null field there.
			init();
			return v;
	 }
	 
	 /**
	  * Listener and tag are independent steps; both must be set on a button for a drop to be
	  * useful, since the drag carries the view and the key lives in its tag.
	  */
	 private void init() {
		 btnNum1.setOnLongClickListener(new MyClickListener());
		 btnNum2.setOnLongClickListener(new MyClickListener());
		 btnNum3.setOnLongClickListener(new MyClickListener());
		 btnNum4.setOnLongClickListener(new MyClickListener());
		 btnNum5.setOnLongClickListener(new MyClickListener());
		 btnNum6.setOnLongClickListener(new MyClickListener());
		 btnNum7.setOnLongClickListener(new MyClickListener());
		 btnNum8.setOnLongClickListener(new MyClickListener());
		 btnNum9.setOnLongClickListener(new MyClickListener());
		 btnNum0.setOnLongClickListener(new MyClickListener());
		 
		 
		 // Each digit button maps to the IRKey code of the same digit, all with 0 as the first
		 // constructor argument.
		 btnNum1.setTag(new ControllWapper(0, IRKey.KEYCODE_1));
		 btnNum2.setTag(new ControllWapper(0, IRKey.KEYCODE_2));
		 btnNum3.setTag(new ControllWapper(0, IRKey.KEYCODE_3));
		 btnNum4.setTag(new ControllWapper(0, IRKey.KEYCODE_4));
		 btnNum5.setTag(new ControllWapper(0, IRKey.KEYCODE_5));
		 btnNum6.setTag(new ControllWapper(0, IRKey.KEYCODE_6));
		 btnNum7.setTag(new ControllWapper(0, IRKey.KEYCODE_7));
		 btnNum8.setTag(new ControllWapper(0, IRKey.KEYCODE_8));
		 btnNum9.setTag(new ControllWapper(0, IRKey.KEYCODE_9));
		 btnNum0.setTag(new ControllWapper(0, IRKey.KEYCODE_0));
	 }
	 
	 
		/**
		 * Stateless drag starter, identical to the ones on the other learning pages.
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
				// The clip is a placeholder with empty label and text; nothing is read from it.
				ClipData data = new ClipData("", mimeTypes, new ClipData.Item(""));
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				// Passing the view as local state lets the drop handler call getTag on it to get
				// the ControllWapper.
				view.startDrag(data, shadowBuilder, view, 0);
				// Returning true consumes the long press so no click is delivered afterwards.
				return true;
			}
		}


}
