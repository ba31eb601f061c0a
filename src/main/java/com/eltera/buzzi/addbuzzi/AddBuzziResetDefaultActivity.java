/*
 * Plays a looping hint animation until the OK button finishes the activity. Each cycle slides the
 * arrow into place over 800 ms with the amber LED image shown, then shows the blue LED image,
 * waits 300 ms and blinks the amber image eight times (about 4 s) before sliding again. Back and
 * next labels are hidden and the title is set to the add_buzzi string.
 */
package com.eltera.buzzi.addbuzzi;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.utils.GAActivity;

public class AddBuzziResetDefaultActivity extends GAActivity{

	
	private ImageView ivArrow ;
	private ImageView ivBlueLed;
	private ImageView ivAmberLed;
	
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Created during construction, so it posts to the main thread that builds the activity.
	 */
	Handler handler = new Handler();
	
	/**
	 * Posted 300 ms after each slide ends to begin the amber blinking.
	 */
	Runnable ledFlashingEvent = new Runnable() {
		public void run() {
			ledAmberAnimation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_buzzi_reset_default);
		
		initView();
		
	}
	
	private void initView(){
		 TextView backTxt = (TextView) findViewById(R.id.backTxt);
		 backTxt.setVisibility(View.INVISIBLE);
		 
		 TextView nextTxt = (TextView) findViewById(R.id.nextTxt);
		 nextTxt.setVisibility(View.INVISIBLE);
		 
		 TextView title = (TextView) findViewById(R.id.titleTxt);
		 title.setText(R.string.add_buzzi);
		 
		 ivArrow = (ImageView) findViewById(R.id.ivArrow);
		 ivBlueLed = (ImageView) findViewById(R.id.ivBlueLed);
		 ivAmberLed = (ImageView) findViewById(R.id.ivAmberLed);
		 
		 ivBlueLed.setVisibility(View.INVISIBLE);
		 
		 findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		 
		 // Starts the endless slide and blink cycle right after the views are bound.
		 slideToBottom();
	}

	
	public void slideToBottom(){
		Log.d(TAG, "SlideToBottom");
		ivAmberLed.setVisibility(View.VISIBLE);
		ivBlueLed.setVisibility(View.INVISIBLE);
		// Only Y moves: from 0.6 of the arrow's own height above its place down to 0, so a 100 px
		// arrow starts 60 px higher.
		TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.6f,
                Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(800);
		// Keeps the arrow at its end position until onAnimationEnd clears the animation.
		animation.setFillAfter(true);
		animation.setFillEnabled(true);

		ivArrow.startAnimation(animation);
		
		animation
		.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(
					Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivArrow.clearAnimation();
				ivBlueLed.setVisibility(View.VISIBLE);
				ivAmberLed.setVisibility(View.INVISIBLE);
				// The blue image stays visible while the amber one blinks after this delay.
				handler.postDelayed(ledFlashingEvent, 300);
			}
		});
	
	}
	
	private void ledAmberAnimation(){
		// The amber image was hidden at the end of the slide, so it is shown again here.
		ivAmberLed.setVisibility(View.VISIBLE);
		ivAmberLed.setImageDrawable(this.getResources().getDrawable(R.drawable.wifi_led_amber));
		 AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
	        alphaAnimation.setDuration(500);
	        // Seven repeats give eight 500 ms fades from 0.1 to 1.0 alpha, 4000 ms in total.
	        alphaAnimation.setRepeatCount(7);
	        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
	            public void onAnimationStart(Animation animation) {
	            }

	            public void onAnimationEnd(Animation animation) {
	            	ivAmberLed.clearAnimation();
					// Ending the blink starts the next slide, so the cycle never stops on its own.
					slideToBottom();

	            }

	            public void onAnimationRepeat(Animation animation) {
	            }

	        });
	        ivAmberLed.setAnimation(alphaAnimation);
	        alphaAnimation.start();
		
	}

}
