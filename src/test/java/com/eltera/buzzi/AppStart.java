package com.eltera.buzzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cloudAgent.server.CloudServer;
import com.eltera.buzzi.ui.FUserGuideActivity;
import com.eltera.cloud.TLVCommand;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (not a test): {@code mvn -q test -Dtest=AppStart}. It runs the app in its host:
 * starts the stand-in cloud, points the server settings at it, launches the manifest's launcher
 * activity, follows each activity the app starts, prints each screen's class and visible texts,
 * taps "Exit tour" on the app tour, and saves a PNG of the last screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String server = CloudServer.start();
		System.out.println("stand-in cloud: " + server);
		TLVCommand.PRODUCT_SERVER = server;
		TLVCommand.DEV_SERVER = server;
		TLVCommand.WEATHER_PRODUCT_SERVER = server;
		TLVCommand.WEATHER_DEVELOPER_SERVER = server;
		TLVCommand.CHECK_SERVER = server + "/";

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (intent != null) {
			if (intent.getComponent() == null) {
				System.out.println("-> " + intent + " (outside the app)");
				break;
			}
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + screen.getClass().getName());
			for (String text : visibleTexts(screen.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
			if (screen instanceof FUserGuideActivity) {
				exitTour(screen);
			}
			intent = shadowOf(screen).getNextStartedActivity();
		}
		if (screen != null) {
			savePng(screen, new File("target/app-start.png"));
		}
	}

	/** Pages to the end of the tour, where "Exit tour" shows, and taps it. */
	private static void exitTour(Activity guide) {
		ViewPager pager = findPager(guide.getWindow().getDecorView());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View exit = findShownText(guide.getWindow().getDecorView(), "Exit tour");
		if (exit == null) {
			throw new IllegalStateException("\"Exit tour\" is not shown on the last page of the tour");
		}
		System.out.println("   [tap] Exit tour");
		exit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}

	private static View findShownText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findShownText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the text views shown on screen, in layout order; an empty field shows its hint in brackets. */
	private static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			TextView textView = (TextView) view;
			if (textView.getText().length() > 0) {
				texts.add(textView.getText().toString());
			} else if (view instanceof EditText && textView.getHint() != null) {
				texts.add("[" + textView.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void savePng(Activity screen, File file) throws Exception {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getPath() + " (" + screen.getClass().getSimpleName() + ")");
	}
}
