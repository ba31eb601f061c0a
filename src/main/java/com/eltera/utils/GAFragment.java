/*
 * Fragment base class that caches the application's default tracker in onStart, reaching it
 * through the host activity, and gives subclasses setScreen and sendEvent helpers. Unlike
 * GAActivity, onResume only records the class name and sends nothing, so screen views go out only
 * when a subclass calls setScreen.
 */
package com.eltera.utils;

import android.support.v4.app.Fragment;

import com.eltera.buzzi.BUZZI;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAFragment extends Fragment {
	private BUZZI mApp;
	private Tracker mTracker;
	private String mScreenName;

	@Override
	public void onStart() {
		super.onStart();

		// Get tracker.
		mApp = (BUZZI) getActivity().getApplication();
		mTracker = mApp.getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set screen name.
		mScreenName = GAFragment.this.getClass().getSimpleName();
	}

	protected void setScreen(String name) {
		if (mTracker != null) {
			mTracker.setScreenName(name);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	protected void sendEvent(String category, String action) {
		sendEvent(category, action, null, 0L);
	}

	protected void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 0L);
	}

	protected void sendEvent(String category, String action, String label,
			Long value) {
		// Depends on mApp from onStart, so call only after onStart; a null value fails when
		// unboxed for setValue.
		Tracker t = mApp.getDefaultTracker();
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).setLabel(label).setValue(value).build());
	}
}
