/*
 * Instrumentation tests that call the DatabaseUtils queries with the instrumentation context and
 * fixed ids, log what comes back, and pass whenever the result is not null. Row contents are never
 * checked, so an empty list or empty string passes. The tests share no state and can run in any
 * order, and the version "device_ver_us" is passed unchanged to every query that takes one.
 */
package com.eltera.unittest;

import android.test.InstrumentationTestCase;
import android.util.Log;

import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRBrand;
import com.eltera.utils.IRDevice;
import com.eltera.utils.IRKey;

import java.util.ArrayList;

public class DatabaseTestCase extends InstrumentationTestCase {
	private final String TAG = getClass().getSimpleName();
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testGetVersion() {
		
		// getContext is the context of the test package itself, not of the application under test.
		String ver = DatabaseUtils.getVersion(getInstrumentation().getContext());
		Log.d(TAG, "testGetVersion : " + ver);

		// Only a null version counts as failure.
		assertFalse("Get version failed!!", ver == null);
	}
	
	public void testGetAllDevicesList() {
		
		String version = "device_ver_us";
		ArrayList<IRDevice> devices = DatabaseUtils.getAllDevicesList(getInstrumentation().getContext(), version);
		// A null result logs nothing here and then fails the assertion below.
		if (devices != null) {
			Log.d(TAG, "testGetAllDevicesList");
			for (IRDevice irDevice : devices) {
				Log.d(TAG, "irDevice, id:" + irDevice.getId() + " name:" + irDevice.getName() + " comment:" + irDevice.getComment());
			}
		}
		
		assertFalse("Get all devices list failed!!", devices == null);
	}
	
	public void testGetMajorBrandList() {
		
		ArrayList<IRBrand> brands = DatabaseUtils.getMajorBrandList(getInstrumentation().getContext());
		if (brands != null) {
			
			Log.d(TAG, "testGetMajorBrandList");
			
			for (IRBrand irBrand : brands) {
				Log.d(TAG, "irBrand id:" + irBrand.getId() + " name:" + irBrand.getName());
			}
		}
		
		assertFalse("Get major brand list failed!!", brands == null);
	}
	
	public void testGetMajorBrandListWithDeviceId() {
		
		// Device id and version are fixed strings; the test only checks that the lookup for device
		// "1" returns a list.
		String id = "1";
		String version = "device_ver_us";
		ArrayList<IRBrand> brands = DatabaseUtils.getMajorBrandListWithDeviceId(getInstrumentation().getContext(), id, version);
		if (brands != null) {
			Log.d(TAG, "testGetMajorBrandListWithDeviceId:" + id);
			for (IRBrand irBrand : brands) {
				Log.d(TAG, "irBrand id:" + irBrand.getId() + " name:" + irBrand.getName());
			}
		}
		
		assertFalse("Get major brand list with device id failed!!", brands == null);
	}
	
	public void testGetAllBrandList() {
		
		String version = "device_ver_us";
		ArrayList<IRBrand> brands = DatabaseUtils.getAllBrandList(getInstrumentation().getContext(), version);
		if (brands != null) {
			Log.d(TAG, "testGetAllBrandList");
			for (IRBrand irBrand : brands) {
				Log.d(TAG, "irBrand, id:" + irBrand.getId() + " name:" + irBrand.getName());
			}
		}
		
		assertFalse("Get all brand list failed!!", brands == null);
	}
	
	public void testGetIRKey() {
		
		String deviceId = "1";
		// Fixed ids select one device and brand; isQuickSearch is passed straight through to
		// getIRKey.
		String brandId = "1969";
		boolean isQuickSearch = true;
		ArrayList<IRKey> keys = DatabaseUtils.getIRKey(getInstrumentation().getContext(), deviceId, brandId, isQuickSearch);
		if (keys != null) {
			
			Log.d(TAG, "testGetIRKey, brandId:" + brandId);
			
			for (IRKey irKey : keys) {
				Log.d(TAG, "irKey id:" + irKey.getId() + " codeNum:" + irKey.getCodeNum() + " irData:" + irKey.getIrData());
			}
		}
		
		assertFalse("Get IRKey failed!!", keys == null);
	}
	
	public void testGetIRData() {
		
		String deviceId = "1";
		String codeNum = "1";
		String id = "1";
		String version = "device_ver_us";
		// Fails only if getIRData returns null for these four fixed strings.
		String irData = DatabaseUtils.getIRData(getInstrumentation().getContext(), deviceId, codeNum, id, version);

		Log.d(TAG, "testGetIRData, keyId:" + deviceId + " codeNum:" + codeNum);
		Log.d(TAG, "irData:" + irData);

		assertFalse("Get IRData failed!!", irData == null);
	}
	
	public void testGetGetAvailableKeys() {
		
		String codeNum = "1";
		String id = "1";
		String version = "device_ver_us";
		// Logs both label fields of each key; any non-null list passes.
		ArrayList<IRKey> keys = DatabaseUtils.getAvailableKeys(getInstrumentation().getContext(), codeNum, id, version);
		if (keys != null) {
			Log.d(TAG, "testGetGetAvailableKeys, codeNum:" + codeNum);
			for (IRKey irKey : keys) {
				Log.d(TAG, "irKey id:" + irKey.getId() + " label7:" + irKey.getLabel7() + " label12:" + irKey.getLabel12() + " irData:" + irKey.getIrData());
			}
		}
		
		assertFalse("Get available keys failed!!", keys == null);
	}
}
