/*
 * Sets up a page of eight button images that the user can long-press to start a drag. onCreateView
 * inflates the layout and looks up each ImageView, then calls init, which gives each one a
 * drag-starting long-press listener and tags it with a ControllWapper that carries its IRKey. The
 * pressed view itself travels as the drag's local state, so whatever receives the drop can read
 * that tag from it.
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
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRKey;

public class IRAddLearning5Fragment extends Fragment {
	ImageView btnEject, btnEnter, btnRec, btnStop, btnRew, btnPlay, btnPause, btnFF;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ir_add_ir_learning_5, container, false);
		btnEject = (ImageView)v.findViewById(R.id.btnEject);
		btnEnter = (ImageView)v.findViewById(R.id.btnEnter);
		btnRec = (ImageView)v.findViewById(R.id.btnRec);
		btnStop = (ImageView)v.findViewById(R.id.btnStop);
		btnRew = (ImageView)v.findViewById(R.id.btnRew);
		btnPlay = (ImageView)v.findViewById(R.id.btnPlay);
		btnPause = (ImageView)v.findViewById(R.id.btnPause);
		btnFF = (ImageView)v.findViewById(R.id.btnFF);
		
		// init must run only after every findViewById above, because it dereferences each field;
		// an id missing from the layout would leave a field null and throw there.
		init();
		
		return v;
	}
	
	private void init() {
		btnEject.setOnLongClickListener(new MyClickListener());
		btnEnter.setOnLongClickListener(new MyClickListener());
		btnRec.setOnLongClickListener(new MyClickListener());
		btnStop.setOnLongClickListener(new MyClickListener());
		btnRew.setOnLongClickListener(new MyClickListener());
		btnPlay.setOnLongClickListener(new MyClickListener());
		btnPause.setOnLongClickListener(new MyClickListener());
		btnFF.setOnLongClickListener(new MyClickListener());
		
		// Every tag on this page uses 0 as its first argument. On the next learning page only the
		// directional pad uses 2.
		btnEject.setTag(new ControllWapper(0, IRKey.EJECT));
		btnEnter.setTag(new ControllWapper(0, IRKey.ENTER));
		btnRec.setTag(new ControllWapper(0, IRKey.REC));
		btnStop.setTag(new ControllWapper(0, IRKey.STOP));
		btnRew.setTag(new ControllWapper(0, IRKey.REW));
		btnPlay.setTag(new ControllWapper(0, IRKey.PLAY));
		btnPause.setTag(new ControllWapper(0, IRKey.PAUSE));
		btnFF.setTag(new ControllWapper(0, IRKey.FF));
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private final class MyClickListener implements View.OnLongClickListener {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onLongClick(View view) {
			String[] mContentMimetypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			ClipData.Item mItem = new ClipData.Item("");
			ClipData mData = new ClipData("", mContentMimetypes, mItem);
			View.DragShadowBuilder mShadowBuilder = new View.DragShadowBuilder(view);
			// The view is passed as local state so the drop side can fetch it and its
			// ControllWapper tag. The clip data is only a plain-text item with an empty label.
			view.startDrag(mData, mShadowBuilder, view, 0);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	}
}
