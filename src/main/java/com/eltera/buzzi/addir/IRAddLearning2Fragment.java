/*
 * Offers seven extra remote buttons (temperature up and down, mode, fan speed, previous channel,
 * info and menu) as drag sources for the learning screen. onCreateView inflates the second
 * learning layout, finds each ImageView and then calls init. init attaches a long-press listener
 * and tags each button with a ControllWapper naming its IRKey. A long press starts a drag that
 * carries the pressed view as local state, so a drop target reads the key from its tag.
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

public class IRAddLearning2Fragment extends Fragment{

	ImageView btnTempAdd;
	ImageView btnTempLess;
	ImageView btnMode;
	ImageView btnFanSpeed;
	ImageView btnPreviousCh;
	ImageView btnInfo;
	ImageView btnMenu;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.ir_add_ir_learning_2, container, false);
		btnTempAdd = (ImageView)v.findViewById(R.id.btnTempAdd);
		btnTempLess = (ImageView)v.findViewById(R.id.btnTempLess);
		btnMode = (ImageView)v.findViewById(R.id.btnMode);
		btnFanSpeed = (ImageView)v.findViewById(R.id.btnFanSpeed);
		btnPreviousCh = (ImageView)v.findViewById(R.id.btnPreviousCh);
		btnInfo = (ImageView)v.findViewById(R.id.btnInfo);
		btnMenu = (ImageView)v.findViewById(R.id.btnMenu);
		// Must follow the lookups above, since init dereferences every button field.
		init();
		return v;
	}
	
	private void init() {
		btnTempAdd.setOnLongClickListener(new MyClickListener());
		btnTempLess.setOnLongClickListener(new MyClickListener());
		btnMode.setOnLongClickListener(new MyClickListener());
		btnFanSpeed.setOnLongClickListener(new MyClickListener());
		btnPreviousCh.setOnLongClickListener(new MyClickListener());
		btnInfo.setOnLongClickListener(new MyClickListener());
		btnMenu.setOnLongClickListener(new MyClickListener());
		
		// Every button here passes 0 as the first constructor argument, unlike the channel and
		// volume buttons on the first page.
		btnTempAdd.setTag(new ControllWapper(0, IRKey.TEMP_UP));
		btnTempLess.setTag(new ControllWapper(0, IRKey.TEMP_DOWN));
		btnMode.setTag(new ControllWapper(0, IRKey.MODE));
		btnFanSpeed.setTag(new ControllWapper(0, IRKey.FAN));
		btnPreviousCh.setTag(new ControllWapper(0, IRKey.PREVIOUS));
		btnInfo.setTag(new ControllWapper(0, IRKey.INFO));
		btnMenu.setTag(new ControllWapper(0, IRKey.MENU));
	}
	
	/**
	 * Same drag starter as on the other learning pages; it holds no state, so one instance per
	 * button is harmless.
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
			// Empty label and text: the clip itself carries nothing useful.
			ClipData data = new ClipData("", mimeTypes, new ClipData.Item(""));
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
					view);
			// The view is handed over as local state, which is how the drop side learns which key
			// was dragged.
			view.startDrag(data, shadowBuilder, view, 0);
			// Consuming the long press keeps a normal click from firing afterwards.
			return true;
		}
	}

}
