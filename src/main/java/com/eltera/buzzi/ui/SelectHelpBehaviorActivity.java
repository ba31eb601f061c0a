/*
 * Offers two help actions for one device, received as the "device" parcelable extra, and shows the
 * device name as the title. Change Wi-Fi opens the add-device flow with EXTRA_RESET_WIFI set.
 * Delete asks for confirmation, then asks the cloud to unbind the device by its MAC address. On
 * success the device is dropped from TLVCommand's cache and global device map by gid and the
 * screen closes; on failure a toast is shown and the screen stays open. The delete action is
 * hidden while the phone is joined to a Wi-Fi network whose name contains one of the device
 * prefixes.
 */
package com.eltera.buzzi.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addbuzzi.AddBuzzi;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.cloud.Device;
import com.eltera.cloud.OkhttpServiceManager;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.GAActivity;
import com.eltera.utils.UIUtils;
import com.eltera.utils.WifiUtility;

/**
 * description: Main function of "Help" button for device
 * click this button will pop up two selection
 *
 */
public class SelectHelpBehaviorActivity extends GAActivity {
	public final String TAG = this.getClass().getSimpleName();
	//UI
	private FontizeTextView titleTxt, backTxt, nextTxt;
	private Button changeWifiBtn, deleteBtn;
	
	private Device mDevice;
	private ProgressDialog mProgressDialog;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_help_behavior_avtivity);
				
		titleTxt = (FontizeTextView) findViewById(R.id.titleTxt);
		backTxt = (FontizeTextView) findViewById(R.id.backTxt);
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextTxt = (FontizeTextView) findViewById(R.id.nextTxt);
		nextTxt.setVisibility(View.INVISIBLE);
		changeWifiBtn = (Button)findViewById(R.id.changeWifiBtn);
		changeWifiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectHelpBehaviorActivity.this, AddBuzzi.class);
				intent.putExtra("EXTRA_RESET_WIFI", true);
				startActivity(intent);
			}
		});
		deleteBtn = (Button)findViewById(R.id.deleteBtn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device name fills the hint string's format placeholder; mDevice is set later
				// in onCreate, but that happens before any click can arrive.
				String deleteInfo = String.format(getString(R.string.help_delete_hint_info), mDevice.getName());				
				UIUtils.showAlertDialog(SelectHelpBehaviorActivity.this, deleteInfo, R.string.btn_ok, R.string.btn_cancel, mCheckRemoteAccessListener);
			}
		});
		String currentSSID = WifiUtility.getCurrentSsid(this);
		// Removes any double quotes around the SSID and turns a missing SSID into an empty string,
		// so with no SSID the delete button stays visible.
		if(currentSSID != null)
			currentSSID = currentSSID.replace("\"", "");
		else
			currentSSID = "";
		// hide delete while connected to the device's own access point
		if(currentSSID.contains("BUZZI-") || currentSSID.contains("BUZZILGT-")){
			deleteBtn.setVisibility(View.INVISIBLE);
		}
		mDevice = getIntent().getParcelableExtra("device");
		
		titleTxt.setText(mDevice.getName());
	}
	
	/**
	 * Acts only on the positive button; any other button does nothing here.
	 */
	private DialogInterface.OnClickListener mCheckRemoteAccessListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_POSITIVE){	
				Log.i(TAG, "click OK button, unbind ");
				showProgressDialog();
				OkhttpServiceManager okhttpServiceManager = OkhttpServiceManager.getInstance();
				okhttpServiceManager.removeDeviceListFromCloud(SelectHelpBehaviorActivity.this, mDevice.getMac(), new OkhttpServiceManager.OnResponseListener() {
					
					@Override
					public void onSuccess() {
						// Both removals are keyed by gid, while the cloud call above uses the MAC
						// address.
						TLVCommand.getInstance().clearSingleCache(mDevice.getGid());
						TLVCommand.getInstance().getGlobalDevices().remove(mDevice.getGid());
						
						// Dismissed before finish so the dialog is not left attached to a closing
						// activity.
						dismissProgressDialog();
						finish();
					}
					@Override
					public void onFailure() {
						dismissProgressDialog();
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_setting_failed_to_disable_remote_access), Toast.LENGTH_SHORT).show();								
							}
						});

					}
				});
			}
		}
	};
	
	/**
	 * Creates the dialog once and shows it only if it is not already showing, so a second call
	 * while it is up does nothing.
	 */
	private void showProgressDialog() {
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		Log.e(TAG,"mProgressDialog.isShowing() ? "+ mProgressDialog.isShowing());
		if(!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if(mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
