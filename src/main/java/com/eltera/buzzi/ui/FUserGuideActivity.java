/*
 * Shows the paged user guide. Its buttons either store that the guide has been seen (the
 * "user_guide_is_seen" flag in "PREF_DATA") and move on to adding a device or to the home screen,
 * or open a shop page. The "mode" extra records which screen opened the guide and decides where
 * exiting the tour goes.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.buzzi.ui.adapter.UserGuidePageAdapter;
import com.eltera.cloud.TLVCommand;

public class FUserGuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private Button mBtn_getStarted = null;
	private Button mBtn_buyBuzzi = null;
	private Button mBtn_exitAppTour = null;
	private UserGuidePageAdapter adapter;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_layout);


		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		mBtn_getStarted = (Button) findViewById(R.id.btn_get_started);
		mBtn_buyBuzzi = (Button) findViewById(R.id.btn_buy_buzzi);
		mBtn_exitAppTour = (Button) findViewById(R.id.btn_exit_app_tour);

		// init
		adapter = new UserGuidePageAdapter(this);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		// set listener
		mBtn_getStarted.setOnClickListener(this);
		mBtn_buyBuzzi.setOnClickListener(this);
		mBtn_exitAppTour.setOnClickListener(this);

		TLVCommand.getInstance();

		mType = getIntent().getStringExtra("mode");

	}

	private void animRightFrom() {
		// overridePendingTransition applies to the transition just started or finished, so it is
		// called right after startActivity and finish.
		overridePendingTransition(R.anim.pull_in_from_right, R.animator.hold);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called repeatedly while the pages scroll, with the leftmost visible page as position.
		// Example: with four pages the exit button shows only while position is 3, and hides again
		// once a swipe back begins.
		if (position == adapter.getCount() - 1) {
			mBtn_exitAppTour.setVisibility(View.VISIBLE);
		} else {
			mBtn_exitAppTour.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		if (v == mBtn_getStarted) {

			SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
			// Writes the same flag as the exit-tour path from the welcome screen, before leaving
			// for AddBuzzi.
			settings.edit().putBoolean("user_guide_is_seen", true).apply();

			Intent intent = new Intent(FUserGuideActivity.this, AddBuzzi.class);
			// AddBuzzi is told through this extra that it should continue to the home screen.
			intent.putExtra("isNeedIntentFHomeActivity", true);
			startActivity(intent);
			finish();
			animRightFrom();

		} else if (v == mBtn_buyBuzzi) {
			Uri uri = Uri.parse("http://www.shop.example/product/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);

		} else if (v == mBtn_exitAppTour) {
			// From the welcome screen, exiting marks the guide as seen and opens the home screen,
			// passing on the incoming "isHome" value. From the home screen it just closes. Any
			// other mode does nothing.
			if (mType.equalsIgnoreCase("FWelcomeActivity")) {
				SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
				settings.edit().putBoolean("user_guide_is_seen", true).apply();
				Intent intent = new Intent(FUserGuideActivity.this, FHomeActivity.class);
				intent.putExtra("isHome", getIntent().getBooleanExtra("isHome", false));
				startActivity(intent);
				finish();
				animRightFrom();
			} else if (mType.equals("FHomeActivity")) {
				finish();
			}

		}
	}
}
