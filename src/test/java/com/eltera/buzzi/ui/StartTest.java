/*
 * Launches the app with the manifest's launcher intent and reads which activity FWelcomeActivity
 * starts next. It does this once before and once after the user_guide_is_seen flag is stored in
 * the PREF_DATA preferences.
 */
package com.eltera.buzzi.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: the manifest's launcher shows the tour on a first run and home afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private String launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Only create() is run; the choice of the next screen has already been recorded by then.
		FWelcomeActivity welcome = Robolectric.buildActivity(FWelcomeActivity.class, launcher).create().get();
		return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunShowsTheTourLaterRunsGoHome() {
		assertEquals(FUserGuideActivity.class.getName(), launch());
		// commit writes the flag at once, so the second launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE).edit()
				.putBoolean("user_guide_is_seen", true).commit();
		assertEquals(FHomeActivity.class.getName(), launch());
	}
}
