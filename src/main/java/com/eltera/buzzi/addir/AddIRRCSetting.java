/*
 * Walks the user through trying candidate IR code sets for a chosen brand and device until one
 * works, then hands the accepted code number to the host activity. Fragment arguments pick the
 * device, brand and version, and onCreate loads the code set at the current index. Each screen
 * step looks up IR data for one key of that set, and a tap on the center image sends it through
 * the shared TLVCommand instance. Yes moves to the next step, while No tries the next code set or
 * goes back a step. When deviceId is "0" the steps are power, mode and fan, driven by an AC state
 * map; otherwise they are power, mute and input.
 */
package com.eltera.buzzi.addir;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRKey;
import com.eltera.cloud.Define;
import com.eltera.cloud.TLVCommand;
import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRCodeNum;

import java.util.ArrayList;
import java.util.HashMap;

public class AddIRRCSetting extends Fragment implements View.OnClickListener {
	/**
	 * Screen steps. SHOW_POWER is shared by both paths, the MUTE values are used when deviceId is
	 * not "0" and the MODE values when it is "0"; each name lists the icons shown from left to
	 * right.
	 */
	private enum Action {
		SHOW_POWER, SHOW_POWER_MUTE, SHOW_POWER_MUTE_INPUT, SHOW_POWER_MODE, SHOW_POWER_MODE_FAN
	}

	private CallBackHandler mCallBackHandler = new CallBackHandler();
	private TLVCommand mTLVCommand;
	Cursor cursor;
	private String mCodeNum;
	/**
	 * Position of mCodeNum in the list from DatabaseUtils.getCodeNum; only checkIndex raises it
	 * and nothing resets it, so every retry moves forward through the list.
	 */
	private int index = 0;
	/**
	 * Row count from the last non-empty lookup in FindCodeNum; it stays 0 if the list was empty or
	 * the lookup threw, and then checkIndex always returns false.
	 */
	private int sizeOfCodeNumSet;
	private static final String TAG = "AddIRRCSetting";

	// AC's Data
	private String buzziId, deviceId, brandId, mDeviceVer;
	private String mIRData;
	/**
	 * AC state passed to DatabaseUtils.getIRData_AC and reassigned from its result; the
	 * IRKey.IRDATA entry holds the IR data for the latest key.
	 */
	private HashMap<String, String> mACState = new HashMap<String, String>();

	private OnIRRCSettingFinishListener mCallback;
	private Action mAction;
	private Toast mToast;
	private ImageView mBackgroundLeft, mBackgroundRight;
	private ImageView mImgCenter, mImgLeft, mImgRight;
	private Drawable mPower, mMute, mInput, mMode, mFan;
	private String mEquipmentName, mManufacturerName;
	private String mPowerInstruction, mMuteInstruction, mInputInstruction, mModeInstruction, mFanInstruction;
	private String mMessagePartOne, mMessagePartTwo, mMessagePartThree;
	private TextView mInstruction;

	public interface OnIRRCSettingFinishListener {
		void OnIRRCSettingFinish(String codeNum);
	}

	/**
	 * Fails at attach time with a readable message when the host activity cannot receive the
	 * finish callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnIRRCSettingFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnIRRCSettingFinishListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBundle();
		FindCodeNum();
	}

	/**
	 * getArguments() must be non-null and key_equipment_id must be present, because deviceId is
	 * later compared with equals and a null value would throw.
	 */
	private void initBundle() {
		// get buzzi_id
		buzziId = getArguments().getString("key_buzzi_id");
		mEquipmentName = getArguments().getString("key_equipment_name");
		deviceId = getArguments().getString("key_equipment_id");
		mManufacturerName = getArguments().getString("key_manufacturer_name");
		brandId = getArguments().getString("key_manufacturer_id");
		mDeviceVer = getArguments().getString("key_device_ver");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_select_ir_rc_setting, container, false);
		mInstruction = (TextView) root.findViewById(R.id.addir_banner_text);
		ImageButton mNoBtn = (ImageButton) root.findViewById(R.id.btn_no);
		ImageButton mYesBtn = (ImageButton) root.findViewById(R.id.btn_yes);
		ImageView mBackgroundCenter = (ImageView) root.findViewById(R.id.img_background_center);
		mBackgroundLeft = (ImageView) root.findViewById(R.id.img_background_left);
		mBackgroundRight = (ImageView) root.findViewById(R.id.img_background_right);
		mImgCenter = (ImageView) root.findViewById(R.id.img_center);
		mImgLeft = (ImageView) root.findViewById(R.id.img_left);
		mImgRight = (ImageView) root.findViewById(R.id.img_right);

		Resources res = getResources();
		mPower = res.getDrawable(R.drawable.pic_ico_power_source);
		mMute = res.getDrawable(R.drawable.pic_ico_mute);
		mInput = res.getDrawable(R.drawable.pic_ico_input);
		mMode = res.getDrawable(R.drawable.pic_ico_mode);
		mFan = res.getDrawable(R.drawable.pic_ico_fan);

		mMessagePartOne = res.getString(R.string.addir_explanation);
		mMessagePartTwo = res.getString(R.string.addir_explanation_two);
		mMessagePartThree = res.getString(R.string.addir_explanation_three);

		mPowerInstruction = res.getString(R.string.instruction_power);
		mMuteInstruction = res.getString(R.string.instruction_mute);
		mInputInstruction = res.getString(R.string.instruction_input);
		mModeInstruction = res.getString(R.string.instruction_mode);
		mFanInstruction = res.getString(R.string.instruction_fan);

		mNoBtn.setOnClickListener(this);
		mYesBtn.setOnClickListener(this);
		mBackgroundCenter.setOnClickListener(this);

		// Every session starts at the power step, whichever device path follows.
		mAction = Action.SHOW_POWER;
		mImgCenter.setImageDrawable(mPower);
		mInstruction.setText(showMessage(mPowerInstruction));

		mTLVCommand = TLVCommand.getInstance();

		// Resets the AC state so the first AC lookup starts from OFF, AUTO and FAN HI.
		iniACState();

		// Non-AC devices get their power IR data now; for deviceId "0" the data is built on each
		// tap of the center image instead.
		if (!deviceId.equals("0")) {
			GetIRdata();
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler receives TLVCommand results only while the fragment is resumed; onPause
		// clears it.
		mTLVCommand.setCallback(mCallBackHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		mTLVCommand.setCallback(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_background_center:
			// For AC devices the IR data is rebuilt on every tap, and the state map left by the
			// previous lookup is passed back in.
			if (deviceId.equals("0")) {
				GetIRdata();
				Log.d(TAG, "ACPower: " + mACState.get(IRKey.STPOWER) + " ACMode: " + mACState.get(IRKey.STMODE)
						+ " ACFan: " + mACState.get(IRKey.STFAN));
			}
			mTLVCommand.sendkeyCode(buzziId, mIRData, "2");
			Log.e(TAG, "send TLVCommand CodeNum: " + mCodeNum + "ACPower: " + mACState.get(IRKey.STPOWER) + " --- "
					+ mIRData);
			break;
		// On the power step, No tries the next code set or reports no match once the list is
		// exhausted; on a later step it goes back one step and also tries to advance the code set.
		case R.id.btn_no:
			if (deviceId.equals("0")) {
				if (mAction == Action.SHOW_POWER) {
					// The state goes back to OFF for the next code set; its IR data is built on
					// the next center tap.
					iniACState();
					if (checkIndex()) {
						showToast(R.string.toast_ir_retry_power);
					} else {
						showToast(R.string.toast_ir_not_match);
					}
				} else if (mAction == Action.SHOW_POWER_MODE) {
					mBackgroundLeft.setVisibility(View.INVISIBLE);
					mImgCenter.setImageDrawable(mPower);
					mImgLeft.setImageDrawable(null);
					mInstruction.setText(showMessage(mPowerInstruction));
					mAction = Action.SHOW_POWER;
					iniACState();
					// The return value is ignored: at the last code set the step still goes back,
					// but mCodeNum stays the same.
					checkIndex();
				} else if (mAction == Action.SHOW_POWER_MODE_FAN) {
					mBackgroundRight.setVisibility(View.INVISIBLE);
					mImgCenter.setImageDrawable(mMode);
					mImgLeft.setImageDrawable(mPower);
					mImgRight.setImageDrawable(null);
					mInstruction.setText(showMessage(mModeInstruction));
					mAction = Action.SHOW_POWER_MODE;
					iniACState();
					checkIndex();
				}
			} else {
				if (mAction == Action.SHOW_POWER) {
					if (checkIndex()) {
						showToast(R.string.toast_ir_retry_power);
					} else {
						showToast(R.string.toast_ir_not_match);
					}
				} else if (mAction == Action.SHOW_POWER_MUTE) {
					mBackgroundLeft.setVisibility(View.INVISIBLE);
					mImgCenter.setImageDrawable(mPower);
					mImgLeft.setImageDrawable(null);
					mInstruction.setText(showMessage(mPowerInstruction));
					mAction = Action.SHOW_POWER;
					// checkIndex already reloads the IR data when it advances; otherwise the data
					// is reloaded here because mAction has just moved to the earlier step.
					if (!checkIndex()) {
						GetIRdata();
					}
				} else if (mAction == Action.SHOW_POWER_MUTE_INPUT) {
					mBackgroundRight.setVisibility(View.INVISIBLE);
					mImgCenter.setImageDrawable(mMute);
					mImgLeft.setImageDrawable(mPower);
					mImgRight.setImageDrawable(null);
					mInstruction.setText(showMessage(mMuteInstruction));
					mAction = Action.SHOW_POWER_MUTE;
					if (!checkIndex()) {
						GetIRdata();
					}
				}
			}
			break;
		// Yes confirms that the current key worked and moves to the next step; on the last step
		// the accepted mCodeNum goes to the host activity.
		case R.id.btn_yes:
			if (deviceId.equals("0")) {
				if (mAction == Action.SHOW_POWER) {
					mBackgroundLeft.setVisibility(View.VISIBLE);
					mImgCenter.setImageDrawable(mMode);
					mImgLeft.setImageDrawable(mPower);
					mInstruction.setText(showMessage(mModeInstruction));
					// No lookup here: on the AC path the mode data is built at the next center
					// tap.
					mAction = Action.SHOW_POWER_MODE;
				} else if (mAction == Action.SHOW_POWER_MODE) {
					mBackgroundRight.setVisibility(View.VISIBLE);
					mImgCenter.setImageDrawable(mFan);
					mImgLeft.setImageDrawable(mPower);
					mImgRight.setImageDrawable(mMode);
					mInstruction.setText(showMessage(mFanInstruction));
					mAction = Action.SHOW_POWER_MODE_FAN;
				} else if (mAction == Action.SHOW_POWER_MODE_FAN) {
					mCallback.OnIRRCSettingFinish(mCodeNum);
				}
			} else {
				if (mAction == Action.SHOW_POWER) {
					mBackgroundLeft.setVisibility(View.VISIBLE);
					mImgCenter.setImageDrawable(mMute);
					mImgLeft.setImageDrawable(mPower);
					mInstruction.setText(showMessage(mMuteInstruction));
					mAction = Action.SHOW_POWER_MUTE;
					// Loads the mute data for the same code set so the next tap sends it.
					GetIRdata();
				} else if (mAction == Action.SHOW_POWER_MUTE) {
					mBackgroundRight.setVisibility(View.VISIBLE);
					mImgCenter.setImageDrawable(mInput);
					mImgLeft.setImageDrawable(mPower);
					mImgRight.setImageDrawable(mMute);
					mInstruction.setText(showMessage(mInputInstruction));
					mAction = Action.SHOW_POWER_MUTE_INPUT;
					GetIRdata();
				} else if (mAction == Action.SHOW_POWER_MUTE_INPUT) {
					mCallback.OnIRRCSettingFinish(mCodeNum);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the banner text. With parts "A", "B" and "C", manufacturer "M", equipment "E" and
	 * instruction "I", the result is "A M EB I C", with no space before part two.
	 */
	private String showMessage(String instruction) {
		String result = mMessagePartOne + " " + mManufacturerName + " " + mEquipmentName + mMessagePartTwo + " " + instruction + " " + mMessagePartThree;
		return result;
	}

	/**
	 * Loads the candidate code sets for deviceId, brandId and mDeviceVer, stores their count and
	 * takes the code number at index. The whole list is queried again on every call, an empty
	 * result only shows a toast, and any exception is only logged.
	 */
	public void FindCodeNum() {
		try {
			ArrayList<IRCodeNum> resultList = DatabaseUtils.getCodeNum(getActivity(), deviceId, brandId, mDeviceVer);
			if (resultList.isEmpty()) {
				Toast.makeText(getActivity(), "no data", Toast.LENGTH_LONG).show();
			} else {
				sizeOfCodeNumSet = resultList.size();
				Log.i(TAG, "sizeOfCodeNumSet=" + sizeOfCodeNumSet);
				if (resultList != null && index < sizeOfCodeNumSet) {
					Log.d(TAG, "test getCodeNum" + ", deviceId=" + deviceId + " & brandId=" + brandId);
					mCodeNum = resultList.get(index).getCodeNum();
					Log.i(TAG, "index=" + index + " & mCodeNum=" + mCodeNum);
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception=" + e.toString());
		}
	}

	/**
	 * Looks up IR data for the key that belongs to the current step and mCodeNum. The non-AC path
	 * gets a plain string per key, while the AC path passes the state map, keeps the map that
	 * comes back and reads its IRDATA entry.
	 */
	public void GetIRdata() {
		if (mAction == Action.SHOW_POWER) {
			if (deviceId.equals("0")) {
				String powerOnKey = "1";
				mACState = DatabaseUtils.getIRData_AC(getActivity(), powerOnKey, mCodeNum, mACState);
				mIRData = mACState.get(IRKey.IRDATA);
			} else {
				String powerKey = "1";
				mIRData = DatabaseUtils.getIRData(getActivity(), powerKey, mCodeNum, deviceId, mDeviceVer);
			}
			Log.i(TAG, "mCodeNum=" + mCodeNum + " & mIRData with powerKey=" + mIRData);
		} else if (mAction == Action.SHOW_POWER_MUTE) {
			String muteKey = "6";
			mIRData = DatabaseUtils.getIRData(getActivity(), muteKey, mCodeNum, deviceId, mDeviceVer);
			Log.i(TAG, "mCodeNum=" + mCodeNum + " & mIRData with muteKey=" + mIRData);
		} else if (mAction == Action.SHOW_POWER_MUTE_INPUT) {
			String inputKey = "25";
			mIRData = DatabaseUtils.getIRData(getActivity(), inputKey, mCodeNum, deviceId, mDeviceVer);
			Log.i(TAG, "mCodeNum=" + mCodeNum + " & mIRData with inputKey=" + mIRData);
		} else if (mAction == Action.SHOW_POWER_MODE) {
			String modeCoolKey = "4";
			mACState = DatabaseUtils.getIRData_AC(getActivity(), modeCoolKey, mCodeNum, mACState);
			mIRData = mACState.get(IRKey.IRDATA);
			Log.i(TAG, "mCodeNum=" + mCodeNum + " & mIRData with modeCoolKey=" + mIRData);
		} else if (mAction == Action.SHOW_POWER_MODE_FAN) {
			String fanAutoKey = "8";
			mACState = DatabaseUtils.getIRData_AC(getActivity(), fanAutoKey, mCodeNum, mACState);
			mIRData = mACState.get(IRKey.IRDATA);
			Log.i(TAG, "mCodeNum=" + mCodeNum + " & mIRData with fanAutoKey=" + mIRData);
		}
	}

	/**
	 * Reuses one Toast instance and updates its text on each call.
	 */
	private void showToast(int string_id) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), string_id, Toast.LENGTH_SHORT);
		}
		mToast.setText(string_id);
		mToast.show();
	}

	/**
	 * Moves to the next code set if one remains; with 3 sets, index goes from 0 to 1 to 2 and the
	 * next call returns false. Non-AC devices get their IR data reloaded for the current step,
	 * while AC devices rebuild it on the next tap.
	 */
	public boolean checkIndex() {
		if (index < sizeOfCodeNumSet - 1) {
			index += 1;
			FindCodeNum();
			if (!deviceId.equals("0")) {
				GetIRdata();
			}
			return true;
		}
		return false;
	}

	/**
	 * Default AC state used as input to the next AC lookup; the IRDATA entry is emptied along with
	 * it.
	 */
	private void iniACState() {
		mACState.put(IRKey.STPOWER, "OFF");
		mACState.put(IRKey.STMODE, "AUTO");
		mACState.put(IRKey.STFAN, "FAN HI");
		mACState.put(IRKey.IRDATA, "");
	}

	/**
	 * Being static, it holds no reference to the fragment; it only logs the send result, matched
	 * by enum ordinal.
	 */
	private static class CallBackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Define.CallbackState.IR_REMOTE_SUCCESS.ordinal()) {
				Log.d(TAG, "IR_REMOTE_SUCCESS");

			} else if (msg.what == Define.CallbackState.IR_REMOTE_FAILURE.ordinal()) {
				Log.d(TAG, "IR_REMOTE_FAILURE");
			}
		}
	}
}
