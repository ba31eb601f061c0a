package com.eltera.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cloudAgent.CloudState;
import com.cloudAgent.server.CloudServer;
import com.eltera.buzzi.databean.TimeBean;
import com.eltera.cloud.Define.CallbackState;
import com.eltera.utils.PrefUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The core jobs as the screens call them: TLVCommand and OkhttpServiceManager against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TLVCommandTest {
	static final String GID = "30001";
	private final List<Integer> messages = new ArrayList<>();
	private Context context;
	private TLVCommand tlv;

	/** Points the app at the stand-in servers, puts the stand-ins back to their data file and signs out. */
	static TLVCommand startCloud(Context context) throws Exception {
		String url = CloudServer.start();
		TLVCommand.PRODUCT_SERVER = TLVCommand.DEV_SERVER = url;
		TLVCommand.WEATHER_PRODUCT_SERVER = TLVCommand.WEATHER_DEVELOPER_SERVER = url;
		CloudState.reset();
		TLVCommand tlv = TLVCommand.getInstance(context);
		tlv.setContext(context);
		tlv.getGlobalDevices().clear();
		return tlv;
	}

	/** Runs the main looper until the condition holds, as the app's callbacks arrive from other threads. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = startCloud(context);
		tlv.setCallback(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
	}

	private void awaitMessage(final CallbackState state) throws Exception {
		await(() -> messages.contains(state.ordinal()));
	}

	@Test
	public void loginStoresTheAccount() throws Exception {
		tlv.login("Demo", "demo1234", context);
		awaitMessage(CallbackState.LOGIN_SUCCESS);
		assertEquals(CloudState.account("demo").uid, PrefUtility.getUid(context));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		tlv.login("demo", "wrong-pass", context);
		awaitMessage(CallbackState.LOGIN_FAILURE);
		assertTrue(!messages.contains(CallbackState.LOGIN_SUCCESS.ordinal()));
	}

	@Test
	public void profileSetReadsBack() throws Exception {
		tlv.login("demo", "demo1234", context);
		await(() -> tlv.getGlobalDevices().get(GID) != null && tlv.getGlobalDevices().get(GID).getProfile() != null);
		Device device = tlv.getGlobalDevices().get(GID);
		device.setName("Kitchen");
		TimeBean time = new TimeBean();
		time.setTimestamp("1700000000");
		time.setTimezone("+08:00");
		tlv.setMultiCmd(GID, device, null, time);
		awaitMessage(CallbackState.SET_PROFILE_SUCCESS);
		device.setName("changed here only");
		tlv.getMultiCmd(GID);
		await(() -> "Kitchen".equals(tlv.getGlobalDevices().get(GID).getName()));
	}

	@Test
	public void deviceListComesFromTheCloud() throws Exception {
		tlv.login("demo", "demo1234", context);
		awaitMessage(CallbackState.LOGIN_SUCCESS);
		final List<Device> list = new ArrayList<>();
		OkhttpServiceManager.getInstance().getDeviceList(context, new OkhttpServiceManager.OnGetDeviceListListener() {
			@Override
			public void OnGetDeviceListSuccess(ArrayList<Device> devices) {
				list.addAll(devices);
			}

			@Override
			public void OnGetDeviceListFailure(String status) {
			}
		});
		await(() -> !list.isEmpty());
		assertEquals(2, list.size());
		assertEquals(GID, list.get(0).getGid());
		assertEquals("001D0A3C4D01", list.get(0).getMac());
	}
}
