/*
 * Opens an IR remote control screen for the Device passed in the "device" extra. Learning remotes,
 * whose learning flag is "1", are forwarded to FIRMyRemote and this activity finishes. Otherwise a
 * layout is chosen from the remote type string and an IRHandler is created for this activity and
 * device. The title bar is then filled in only if the chosen layout contains one.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addir.FIRMyRemote;
import com.eltera.buzzi.irhandler.IRHandler;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.cloud.Device;

public class FIRControlActivity extends Activity {
	private String TAG = getClass().getSimpleName();
	private Device mDevice;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: both setContentLayout and setComponent read mDevice.
        getBundle();
        //Setup Content Layout
        setContentLayout();
        //set Component
        setComponent();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
	private void getBundle() {
		Intent intent = getIntent();
		mDevice = intent.getParcelableExtra("device");
		
	}	
	
	private void setContentLayout() {
		String RCtype = mDevice.getRCType();
		
		String TV = "TV";
    	String VCR = "VCR";
    	String DVD = "DVD";
    	String AUD = "AUD";
    	String CD = "CD";
    	String TV_BOX = "TV BOX";
    	String MEDIA_BOX = "MEDIA BOX";
    	String STREAMING = "STREAMING";
    	String SAT = "SAT/CBL";
    	String LIGHTING = "LIGHTING";
    	String PROJ = "PROJ";
    	String AC = "AC";
    	
		Log.d(TAG, "setContentLayout mIRType:" + RCtype + ", Learning:" + mDevice.getRCIsLearning());
		// The forward passes the same device on and finishes, so no layout is set here;
		// setComponent then finds no title view and does nothing.
		if( mDevice.getRCIsLearning().equals("1") ) {
			Intent intent = new Intent();
			intent.setClass(this, FIRMyRemote.class);
			intent.putExtra("device", mDevice);
			startActivity(intent);
			finish();
		} else if( RCtype != null ) {
			
	        // Matching is exact and case-sensitive, and several types share a layout, for example
	        // "SAT/CBL", "TV BOX" and "LIGHTING" all use the home theater layout. An unmatched
	        // type sets no layout, but IRHandler is still created.
	        if( RCtype.equals(TV) ) 
	        	setContentView(R.layout.ir_tv_layout);
	        else if( RCtype.equals(VCR) ) 
	        	setContentView(R.layout.ir_hdd_rec_layout);
	        else if( RCtype.equals(DVD) ) 
	        	setContentView(R.layout.ir_dvdplayer_layout);
	        else if( RCtype.equals(AUD) ) 
	        	setContentView(R.layout.ir_audio_layout);
	        else if( RCtype.equals(CD) ) 
	        	setContentView(R.layout.ir_cdplayer_layout);
	        else if( RCtype.equals(MEDIA_BOX) || RCtype.equals(STREAMING) ) 
	        	setContentView(R.layout.ir_media_center_pc_layout);
	        else if( RCtype.equals(PROJ) ) 
	        	setContentView(R.layout.ir_projector_layout);
	        else if( RCtype.equals(TV_BOX) || RCtype.equals(SAT) || RCtype.equals(LIGHTING) ) 
	        	setContentView(R.layout.ir_home_theater_layout);
	        else if( RCtype.equals(AC) ) 
	        	setContentView(R.layout.ir_air_conditioner_layout);
	        
	        // Created after setContentView so it is built on the selected layout; the instance is
	        // not kept in a field here.
	        new IRHandler(this, mDevice);
		}
	}
	
	private void setComponent() {
		FontizeTextView titleTxt = (FontizeTextView) findViewById(R.id.titleTxt);
		
		// The null check covers the cases where no layout was set. backTxt and nextTxt are
		// expected whenever titleTxt exists.
		if (titleTxt != null) {
			titleTxt.setText(mDevice.getName());
			TextView backTxt = (TextView) findViewById(R.id.backTxt);
			backTxt.setOnClickListener(mBackBtnListener);
			
			TextView nextTxt = (TextView) findViewById(R.id.nextTxt);
			nextTxt.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mBackBtnListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
}
