/*
 * Records logs to a file by running an external command array, and stops or clears them on
 * request; recordLog must run before stopRecordLog, which ends the process recordLog kept.
 */
package com.eltera.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommandLogRecord {
	
	private static final String TAG = CommandLogRecord.class.getSimpleName();
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.TAIWAN);
	/**
	 * Built once at class load, so every recording in one app process writes to the same
	 * timestamped file name.
	 */
	private static final String FILE_NAME = "BUZZI-" + sdf.format(new Date()) + ".txt";
	private static final String FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + FILE_NAME;
	
	private static final String CLASS_BEE = "";
	private static final String CLASS_TLVC = "TLVCommand";
	
	private static final String[] COMMAND = {
		"",
		"",
		"",
		"",
		FILE_PATH,
		"", "", "", ""};
	
	/**
	 * Set by recordLog; stopRecordLog throws NullPointerException if recordLog never started a
	 * process.
	 */
	private static Process process;
	
	public static void recordLog() {
		Log.d(TAG, "file path:" + FILE_PATH);
		try {
			// A second call replaces the reference without ending the earlier process.
			process = Runtime.getRuntime().exec(COMMAND);
			Log.d(TAG, "Record log!");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "Record log exception:" + e);
		}
	}
	
	public static void stopRecordLog() {
		process.destroy();
		Log.d(TAG, "stopRecord");
	}
	
	public static void clearLog() {
		try {
			// Failures are only printed and logged, never thrown.
			Runtime.getRuntime().exec(new String[]{"logcat", ""});
			Log.d(TAG, "Clear log!");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Clear log exception:" + e);
		}
	}
}
