/*
 * Lets the user type the password for the access point passed in the arguments, with a toggle
 * button that switches the field between plain text and masked characters. The field starts in
 * plain view and focused, and the soft keyboard is toggled once the activity exists. The host
 * later calls updatePasswordToWLANPoint to copy the typed text into that same WLANPoint and get it
 * back.
 */
package com.eltera.buzzi.addbuzzi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.eltera.buzzi.R;
import com.eltera.cloud.WLANPoint;
import com.eltera.utils.GAFragment;
import com.eltera.utils.ScreenName;

/**
 * Fill password of wifi
 */
public class AddBuzziInputPassword extends GAFragment implements View.OnClickListener{
	
	
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Mirrors what the field shows; set to SHOW_PASSWORD in onCreateView and flipped on each
	 * toggle click.
	 */
	private State mState;
	
	private enum State{
		SHOW_PASSWORD,
		NOTSHOW_PASSWORD,
	}
	
	private WLANPoint mWLANPoint;
	private EditText mInputPassword;
	private ImageButton mShowPassword;
	private Drawable mPasswordOpen;
	private Drawable mPasswordClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
	}

	private void initBundle() {
		// Throws if the fragment was created without arguments.
		mWLANPoint = (WLANPoint) getArguments().getParcelable("step_one_to_two");
		Log.d(TAG, " mWLANPoint: " + mWLANPoint);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_buzzi_input_password, container, false);
		mShowPassword  = (ImageButton) view.findViewById(R.id.button_show_password);
		
		mInputPassword = (EditText) view.findViewById(R.id.input_word);
		// Shows characters plainly, matching the initial SHOW_PASSWORD state.
		mInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		mInputPassword.requestFocus();
		
		mState = State.SHOW_PASSWORD;
		
		return view;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click listener and both icons are set up here, so the drawables exist before any
		// click can swap them.
		mShowPassword.setOnClickListener(this);
		
		Resources res = getResources();
		mPasswordOpen = res.getDrawable(R.drawable.btn_open);
		mPasswordClose = res.getDrawable(R.drawable.btn_close);
		
		//Open keyboard automatically
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so if it is already showing this call hides
		// it.
		imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, 
			    InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.button_show_password:
			
			// First click masks the field, shows the close icon and logs "on"; the next click
			// undoes that and logs "off".
			if(mState == State.SHOW_PASSWORD){
                sendEvent(ScreenName.getName(TAG),"PasswordSwitch","on");
				mState = State.NOTSHOW_PASSWORD;
				mInputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mShowPassword.setImageDrawable(mPasswordClose);
				
			}else if(mState == State.NOTSHOW_PASSWORD){
                sendEvent(ScreenName.getName(TAG),"PasswordSwitch","off");
				mState = State.SHOW_PASSWORD;
				mInputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mShowPassword.setImageDrawable(mPasswordOpen);
				
			}
			
			
			break;
		}
		
	}
	
	/**
	 * Before onCreateView the field is null and the WLANPoint is returned unchanged; an empty
	 * field stores an empty password. The same object is mutated and returned, not a copy.
	 */
	public WLANPoint updatePasswordToWLANPoint(){

		if(null != mInputPassword){
			String password = mInputPassword.getText().toString();
			Log.d(TAG, "password updated");
			mWLANPoint.setPassword(password);
		}
		
		return mWLANPoint;

	}
}
