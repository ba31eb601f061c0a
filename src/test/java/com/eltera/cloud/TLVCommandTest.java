/*
 * Calls TLVCommand and OkhttpServiceManager as the app's screens do, using a fresh TLVCommand from
 * TestCloud.start for each test. Results come back as Handler messages on the main looper. The
 * handler records each msg.what, and the tests wait until the ordinal of the expected
 * CallbackState shows up. They then check stored values such as the saved uid or a device name
 * read back.
 */
package com.eltera.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.eltera.buzzi.TestCloud.await;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cloudAgent.CloudState;
import com.eltera.buzzi.TestCloud;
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

/** The core jobs as the screens call them: TLVCommand and OkhttpServiceManager against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TLVCommandTest {
	static final String GID = "30001";
	/**
	 * Filled by the callback on the main looper and read by the await conditions.
	 */
	private final List<Integer> messages = new ArrayList<>();
	private Context context;
	private TLVCommand tlv;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tlv = TestCloud.start(context);
		tlv.setCallback(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
	}

	/**
	 * Matches by ordinal, because msg.what holds the CallbackState's ordinal.
	 */
	private void awaitMessage(final CallbackState state) throws Exception {
		await(() -> messages.contains(state.ordinal()));
	}

	@Test
	public void loginStoresTheAccount() throws Exception {
		// The login name "Demo" differs in case from the account "demo", yet the login succeeds
		// and stores that account's uid.
		tlv.login("Demo", "demo1234", context);
		awaitMessage(CallbackState.LOGIN_SUCCESS);
		assertEquals(CloudState.account("demo").uid, PrefUtility.getUid(context));
	}

	@Test
	public void wrongPasswordFails() throws Exception {
		tlv.login("demo", "wrong-pass", context);
		awaitMessage(CallbackState.LOGIN_FAILURE);
		// Checked after the failure has arrived, so a success sent before it would also be caught.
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
		// The local name is overwritten after the save, so reading back "Kitchen" shows that
		// getMultiCmd took the name from the device.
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
		// The listener fills list only on success; a failure is ignored, and the wait then runs
		// out.
		await(() -> !list.isEmpty());
		// The account lists two devices, with GID first.
		assertEquals(2, list.size());
		assertEquals(GID, list.get(0).getGid());
		assertEquals("001D0A3C4D01", list.get(0).getMac());
	}
}
