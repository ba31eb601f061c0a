/*
 * Shows three device images that each toggle their own check mark, tracked by one boolean per
 * device. The back image and the left action bar text both act as the back key. The right action
 * bar button and the title are hidden. A single onClick handler dispatches on view id for all five
 * listened views.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;

public class FSelectTargetDeviceActivity extends Activity implements View.OnClickListener {
	
	private ImageView ivBack;
	private ImageView ivDevice1;
	private ImageView ivDevice2;
	private ImageView ivDevice3;
	
	private ImageView ivDeviceCheck1;
	private ImageView ivDeviceCheck2;
	private ImageView ivDeviceCheck3;
	
	
	private TextView tvABLeft;
	private TextView tvABRight;
	private TextView tvTitle;
	
	/**
	 * All three start true, so the first tap on a device hides its check mark.
	 */
	private boolean isCheckDevice1 = true;
	private boolean isCheckDevice2 = true;
	private boolean isCheckDevice3 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_target_device_layout);
		ivDevice1 = (ImageView) findViewById(R.id.ivDevice1);
		ivDevice2 = (ImageView) findViewById(R.id.ivDevice2);
		ivDevice3 = (ImageView) findViewById(R.id.ivDevice3);
		
		ivDeviceCheck1 = (ImageView) findViewById(R.id.ivCheckDevice1);
		ivDeviceCheck2 = (ImageView) findViewById(R.id.ivCheckDevice2);
		ivDeviceCheck3 = (ImageView) findViewById(R.id.ivCheckDevice3);
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		
		tvABLeft = (TextView) findViewById(R.id.tvABLeft);
		tvABRight = (TextView) findViewById(R.id.tvABRight);
		tvTitle = (TextView) findViewById(R.id.tvABTitle);
		tvABRight.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		// The left action bar text is repurposed as a plain "Back" button.
		tvABLeft.setText("Back");
		
		ivDevice1.setOnClickListener(this);
		ivDevice2.setOnClickListener(this);
		ivDevice3.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvABLeft.setOnClickListener(this);
		
	}



	@Override
	public void onClick(View v) {
		int idView = v.getId();
	    // One listener serves every view, so each case is picked by the clicked view's id; an
	    // unmatched id does nothing.
	    switch (idView) {
	    case R.id.tvABLeft:
	    	onBackPressed();
	    	break;
	    case R.id.ivDevice1:
	    	// Flips the flag, then shows the mark only while the device is checked; for example,
	    	// true becomes false and the mark is set to GONE.
	    	isCheckDevice1 = !isCheckDevice1;
	    	ivDeviceCheck1.setVisibility(!isCheckDevice1?View.GONE:View.VISIBLE);
	    	break;
	    case R.id.ivDevice2:
	    	isCheckDevice2 = !isCheckDevice2;
	    	ivDeviceCheck2.setVisibility(!isCheckDevice2?View.GONE:View.VISIBLE);
	    	break;
	    case R.id.ivDevice3:
	    	isCheckDevice3 = !isCheckDevice3;
	    	ivDeviceCheck3.setVisibility(!isCheckDevice3?View.GONE:View.VISIBLE);
	    	break;
	    // Same behaviour as the left action bar text.
	    case R.id.ivBack:
	    	onBackPressed();
	    	break;
	    }
	}


}
