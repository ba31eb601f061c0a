package com.eltera.buzzi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cloudAgent.CloudState;
import com.cloudAgent.server.CloudServer;
import com.eltera.cloud.TLVCommand;

import java.util.concurrent.Callable;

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
		return tlv;
	}

	/** Runs the main looper until the condition holds, as the app's callbacks arrive from other threads. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
