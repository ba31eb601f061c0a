/*
 * Stand-in for the SlidingMenu library's activity (com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity),
 * which is not served by Maven Central. A small working replacement written from its caller FHomeActivity;
 * unlike the library's, it extends com.eltera.utils.GAActivity, because FHomeActivity sends analytics
 * events and ListDeviceHomeAdapter casts the home screen to GAActivity. setContentView sets the above
 * (content) view and setBehindContentView the behind (menu) view; both sit in the SlidingMenu, which is
 * the window's content, so findViewById finds the views of both layouts.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;

import com.eltera.utils.GAActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends GAActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
