/*
 * Builds the sixth learning page the same way as the fifth, with a different set of eight button
 * images. onCreateView inflates its layout, finds each ImageView and then calls init, which
 * attaches a drag-starting long-press listener to each view. init also tags each view with a
 * ControllWapper naming its IRKey. A drop receiver gets the pressed view as the drag's local state
 * and can read the key from that tag.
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

public class IRAddLearning6Fragment extends Fragment {
	ImageView btnDpad, btnBack, btnSubtitle, btnEpg, btnDash, btnExit, btnSkipLess, btnSkipAdd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ir_add_ir_learning_6, container, false);
		btnDpad = (ImageView)v.findViewById(R.id.btnDpad);
		btnBack = (ImageView)v.findViewById(R.id.btnBack);
		btnSubtitle = (ImageView)v.findViewById(R.id.btnSubtitle);
		btnEpg = (ImageView)v.findViewById(R.id.btnEpg);
		btnDash = (ImageView)v.findViewById(R.id.btnDash);
		btnExit = (ImageView)v.findViewById(R.id.btnExit);
		btnSkipLess = (ImageView)v.findViewById(R.id.btnSkipLess);
		btnSkipAdd = (ImageView)v.findViewById(R.id.btnSkipAdd);
		
		// Must follow all the lookups above, since init uses every field and would throw on any
		// one that is still null.
		init();
		
		return v;
	}

	private void init() {
		btnDpad.setOnLongClickListener(new MyClickListener());
		btnBack.setOnLongClickListener(new MyClickListener());
		btnSubtitle.setOnLongClickListener(new MyClickListener());
		btnEpg.setOnLongClickListener(new MyClickListener());
		btnDash.setOnLongClickListener(new MyClickListener());
		btnExit.setOnLongClickListener(new MyClickListener());
		btnSkipLess.setOnLongClickListener(new MyClickListener());
		btnSkipAdd.setOnLongClickListener(new MyClickListener());
		
		// The directional pad is the only button on these two pages tagged with 2 rather than 0,
		// and it maps to IRKey.OK. The other seven here use 0.
		btnDpad.setTag(new ControllWapper(2, IRKey.OK));
		btnBack.setTag(new ControllWapper(0, IRKey.BACK));
		btnSubtitle.setTag(new ControllWapper(0, IRKey.CC));
		btnEpg.setTag(new ControllWapper(0, IRKey.GUIDE));
		btnDash.setTag(new ControllWapper(0, IRKey.DASH));
		btnExit.setTag(new ControllWapper(0, IRKey.EXIT));
		btnSkipLess.setTag(new ControllWapper(0, IRKey.SKIP_DOWN));
		btnSkipAdd.setTag(new ControllWapper(0, IRKey.SKIP_UP));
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
			// Hands the view over as the drag's local state, which is how the drop side reaches
			// its ControllWapper tag. The ClipData carries only an empty plain-text item.
			view.startDrag(mData, mShadowBuilder, view, 0);
			// Consuming the long press keeps a normal click from firing afterwards.
			return true;
		}
	}
}
