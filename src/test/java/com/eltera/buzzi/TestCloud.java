package com.eltera.buzzi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cloudAgent.CloudState;
import com.cloudAgent.server.CloudServer;
import com.eltera.cloud.TLVCommand;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/** What the tests share: the stand-in cloud, started once and put back to its data file for each test. */
public class TestCloud {

	/** Points the app at the stand-in servers, puts the stand-ins back to their data file and forgets the devices. */
	public static TLVCommand start(Context context) throws Exception {
		String url = CloudServer.start();
		TLVCommand.PRODUCT_SERVER = TLVCommand.DEV_SERVER = url;
		TLVCommand.WEATHER_PRODUCT_SERVER = TLVCommand.WEATHER_DEVELOPER_SERVER = url;
		TLVCommand.CHECK_SERVER = url + "/";
		CloudState.reset();
		TLVCommand tlv = TLVCommand.getInstance(context);
		tlv.setContext(context);
		tlv.getGlobalDevices().clear();
		// EventBus's main-thread poster waits for its own message; a looper reset between tests can drop
		// that message and leave every later MAIN event undelivered. One more message wakes it.
		Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
		poster.setAccessible(true);
		Handler handler = (Handler) poster.get(EventBus.getDefault());
		handler.sendMessage(handler.obtainMessage());
		return tlv;
	}

	/** The longest one step of await's main looper took since a test set this to 0: how long the app held its UI. */
	public static long longestStepMillis;

	/** Runs the main looper until the condition holds, as the app's callbacks arrive from other threads. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			long step = System.currentTimeMillis();
			// the main looper's clock keeps pace, so that the app's posted waits come due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			longestStepMillis = Math.max(longestStepMillis, System.currentTimeMillis() - step);
			Thread.sleep(20);
		}
	}
}
