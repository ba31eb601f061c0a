package com.eltera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility for control software keyboard.
 */
public class SoftwareKeyboardManager {
	public static String TAG = "SoftwareKeyboardManager";
	private View mCurrentView;
	private InputMethodManager imm;

	public SoftwareKeyboardManager(Context context) {
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Show software keyboard, by force.
	 * 
	 * @param view
	 *            Which view to get focus.
	 */
	public void showSoftwareKeyboard(View view) {
		Log.d(TAG, "Show software keyboard by force (with View)");
		mCurrentView = view;
		// showSoftInput only shows, so a keyboard that is already showing stays visible.
		view.requestFocus();
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Does not record a view, so a later hideSoftwareKeyboard() relies on a view stored by an
	 * earlier call.
	 */
	public void showSoftwareKeyboard() {
		Log.d(TAG, "Show software keyboard by force");
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Show software keyboard by {@link AlertDialog}.
	 * 
	 * @param ad
	 *            {@link AlertDialog} who has focused view.
	 */
	public void showSoftwareKeyboard(AlertDialog ad) {
		if (ad != null) {
			Log.d(TAG, "Show software keyboard by AlertDialog");
			// Null when nothing in the dialog has focus; hideSoftwareKeyboard() then only logs.
			mCurrentView = ad.getWindow().getCurrentFocus();
			ad.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Hide software keyboard. Note: Call showSoftwareKeyboard() first.
	 */
	public void hideSoftwareKeyboard() {
		// mCurrentView keeps the last stored view, so it is still used by later hides.
		if (mCurrentView != null) {
			Log.d(TAG, "Hide software keyboard by View");
			imm.hideSoftInputFromWindow(mCurrentView.getWindowToken(), 0);
		} else {
			Log.d(TAG, "mCurrentView ==null");
		}

	}

	/**
	 * Hide software keyboard.
	 * 
	 * @param view
	 *            In which view to getWindowToken.
	 */
	public void hideSoftwareKeyboard(View view) {
		if (view != null) {
			Log.d(TAG, "Hide software keyboard by View (withView)");
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
