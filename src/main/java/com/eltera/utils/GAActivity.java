/*
 * Base activity that reports Google Analytics hits. onStart caches the application's default
 * tracker. Each onResume looks up the runtime subclass's simple class name in ScreenName and sends
 * a screen view only when a mapping exists. The shorter sendEvent overloads pass a null label and
 * a zero value on to the four-argument form.
 */
package com.eltera.utils;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.eltera.buzzi.BUZZI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAActivity extends FragmentActivity {
	private final String TAG = this.getClass().getSimpleName();
	private BUZZI mApp;
	private Tracker mTracker;
	private String mScreenName;

	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		mApp = ((BUZZI) GAActivity.this.getApplication());
		mTracker = mApp.getDefaultTracker();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set screen name.
		mScreenName = GAActivity.this.getClass().getSimpleName();

		Log.d(TAG, "onResume: activity=" + this.mScreenName + " setScreen="
				+ ScreenName.getName(this.mScreenName));
		// For a subclass named FHomeActivity this sends HomePage; activities missing from the
		// table send no screen view.
		if (ScreenName.getName(this.mScreenName) != null)
			setScreen(ScreenName.getName(this.mScreenName));

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void setScreen(String name) {
		Log.i(TAG, ">>Setting screen name=" + name);
		if (mTracker != null) {
			mTracker.setScreenName(name);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	public void sendScreen(String screenName) {
		setScreen(screenName);
	}

	public void sendEvent(String category, String action) {
		sendEvent(category, action, null, 0L);
	}

	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 0L);
	}

	public void sendEvent(String category, String action, String label,
			Long value) {
		// mApp is assigned only in onStart, so this must run after onStart; the value is unboxed
		// for setValue, so a null value fails.
		Tracker t = mApp.getDefaultTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).setValue(value).build());
	}
}
