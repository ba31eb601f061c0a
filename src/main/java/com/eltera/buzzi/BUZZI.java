package com.eltera.buzzi;

import android.app.Application;

import com.anupcowkur.reservoir.Reservoir;
import com.eltera.cloud.Define;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: initialises the Reservoir cache before the first TLVCommand reads it, and
 * keeps the analytics tracker that GAActivity, GAFragment and TLVCommand report through.
 */
public class BUZZI extends Application {
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		Reservoir.init(this, Define.CACHE_SIZE);
	}

	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null)
			mTracker = new Tracker();
		return mTracker;
	}
}
