/*
 * Offers the four colour keys (red, yellow, green and blue) as drag sources for the learning
 * screen. onCreateView inflates the fourth learning layout, finds the four ImageViews and calls
 * init. init attaches a long-press listener to each and tags it with a ControllWapper holding its
 * IRKey. A long press starts a drag whose local state is the pressed view, so the drop target
 * reads the key from its tag.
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

public class IRAddLearning4Fragment extends Fragment{
	
	ImageView btnColorKeyRed;
	ImageView btnColorKeyYellow;
	ImageView btnColorKeyGreen;
	ImageView btnColorKeyBlue;
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(
					R.layout.ir_add_ir_learning_4, container, false);
			btnColorKeyRed = (ImageView)v.findViewById(R.id.btnColorKeyRed);
			btnColorKeyYellow = (ImageView)v.findViewById(R.id.btnColorKeyYellow);
			btnColorKeyGreen = (ImageView)v.findViewById(R.id.btnColorKeyGreen);
			btnColorKeyBlue = (ImageView)v.findViewById(R.id.btnColorKeyBlue);
			// Must follow the lookups above, since init uses all four fields.
			init();
			return v;
	 }
	 
	 
	 private void init() {
		 btnColorKeyRed.setOnLongClickListener(new MyClickListener());
		 btnColorKeyYellow.setOnLongClickListener(new MyClickListener());
		 btnColorKeyGreen.setOnLongClickListener(new MyClickListener());
		 btnColorKeyBlue.setOnLongClickListener(new MyClickListener());
		 
		 
		 // Each colour button gets 0 as the first constructor argument and the IRKey of its
		 // colour.
		 btnColorKeyRed.setTag(new ControllWapper(0, IRKey.RED));
		 btnColorKeyYellow.setTag(new ControllWapper(0, IRKey.YELLOW));
		 btnColorKeyGreen.setTag(new ControllWapper(0, IRKey.GREEN));
		 btnColorKeyBlue.setTag(new ControllWapper(0, IRKey.BLUE));
	 }
	 
		/**
		 * Holds no state, so separate instances per button all behave the same.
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
				// Empty clip; the useful payload travels as local state instead.
				ClipData data = new ClipData("", mimeTypes, new ClipData.Item(""));
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				// The drop target receives this view and reads its ControllWapper tag.
				view.startDrag(data, shadowBuilder, view, 0);
				// Consuming the long press stops a click from following it.
				return true;
			}
		}
}
