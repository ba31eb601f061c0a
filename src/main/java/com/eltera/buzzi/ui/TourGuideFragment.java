/*
 * Shows one page of a setup guide, picked by a mode int that newInstance stores in the arguments
 * bundle. Mode 0 inflates a layout with an LED image and an underlined text link, and mode 1
 * inflates a layout with a button. Each click goes to the host activity through
 * OnClickGuidingListener, which onAttach requires the host to implement. On mode 0 the LED runs a
 * loop in which ledBlueAnimation and ledAmberAnimation each start the other when they end.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltera.buzzi.R;

public class TourGuideFragment extends Fragment {
	public final String TAG = getClass().getSimpleName();
	public static final int TOUR_GUIDE_PAGE_1 = 0;
	public static final int TOUR_GUIDE_PAGE_2 = 1;
	public static final int TOUR_GUIDE_PAGE_3 = 2;
	/**
	 * Bundle key written by newInstance and read by onCreateView.
	 */
	private static final String FRAGMENT_TYPE = "type";
	private OnClickGuidingListener mListener;
	private ImageView ivLed;

	/**
	 * The mode travels in the arguments bundle rather than a field, so it is still there when the
	 * framework re-creates the fragment through the empty constructor.
	 */
	public static TourGuideFragment newInstance(int mode) {
		TourGuideFragment fragment = new TourGuideFragment();
		Bundle args = new Bundle();
		args.putInt(FRAGMENT_TYPE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	public TourGuideFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails when the host does not implement the interface; the rethrown exception names
			// the activity.
			mListener = (OnClickGuidingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnClickGuidingListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = null;
		// Assumes creation through newInstance; without arguments getArguments() returns null and
		// this line throws.
		switch (getArguments().getInt(FRAGMENT_TYPE)) {
		case TOUR_GUIDE_PAGE_1: {

			rootView = inflater.inflate(R.layout.tour_guide_fragment1,
					container, false);

			// Must be assigned before ledBlueAnimation, which reads ivLed.
			ivLed = (ImageView) rootView.findViewById(R.id.ivLed);

			ledBlueAnimation();

			TextView tvClicker1 = (TextView) rootView
					.findViewById(R.id.tvClicker);
			tvClicker1.setVisibility(View.VISIBLE);
			// Wrapping the string in u tags makes Html.fromHtml render it underlined.
			tvClicker1.setText(Html.fromHtml("<u>" + getResources().getString(R.string.add_buzzi_guide_btn1) + "</u>"));
			tvClicker1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onNeedToResetBtnClick();
				}
			});
			break;
		}
		case TOUR_GUIDE_PAGE_2: {
			rootView = inflater.inflate(R.layout.tour_guide_fragment2,
					container, false);
			Button btnClicker2 = (Button) rootView
					.findViewById(R.id.tvClicker);
			btnClicker2.setVisibility(View.VISIBLE);
			btnClicker2.setText(getResources().getString(R.string.add_buzzi_guide_btn2));
			btnClicker2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onOpenWifiSettingClick();
				}
			});
			break;
		}
		// Any other mode, TOUR_GUIDE_PAGE_3 included, leaves rootView null.
		default:
			break;
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public interface OnClickGuidingListener {
		public void onNeedToResetBtnClick();

		public void onOpenWifiSettingClick();
	}

	/**
	 * Shows the blue drawable and holds it for the 1200 ms start offset. It then fades alpha from
	 * 1 to 0.1 over 300 ms once, about 1.5 s in all, before handing over to the amber phase.
	 */
	private void ledBlueAnimation() {
		ivLed.setImageDrawable(ivLed.getResources().getDrawable(R.drawable.wifi_led_blue));
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setStartOffset(1200);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Detaches the finished animation from the view before the next one is set on it.
				ivLed.clearAnimation();
				ledAmberAnimation();
			}
		});
		ivLed.setAnimation(alphaAnimation);
		alphaAnimation.start();
	}

	/**
	 * Shows the amber drawable and fades it in from 0 to 1 over 1200 ms. Repeat count 9 means 10
	 * runs, about 12 s, before the blue phase starts again.
	 */
	private void ledAmberAnimation() {
		ivLed.setImageDrawable(ivLed.getResources().getDrawable(R.drawable.wifi_led_amber));
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1);
		alphaAnimation.setDuration(1200);
		alphaAnimation.setRepeatCount(9);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivLed.clearAnimation();
				ledBlueAnimation();
			}
		});
		ivLed.setAnimation(alphaAnimation);
		alphaAnimation.start();
	}
}
