/*
 * Runs a wizard that adds an infrared remote. The user picks a transmitter device, then an
 * equipment type, then a manufacturer, then a remote setting, and the result is stored in local
 * SQLite tables. When the intent's mode is FDeviceSettingActivity, the wizard skips the
 * transmitter step. Each step's fragment reports back through a listener callback. The activity
 * copies the choice into its fields and passes the gathered values to the next fragment as
 * arguments, then shows that fragment through setFragmentAndUpdateButtonView. The database helper
 * is created in onCreate and closed by the background save thread, which starts when the success
 * dialog is confirmed.
 */
package com.eltera.buzzi.addir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.cloud.Device;
import com.eltera.contentprovider.BUZZIContentProvider;
import com.eltera.contentprovider.BUZZIContentProviderTW;
import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRCodeNum;
import com.eltera.utils.IRKey;
import com.eltera.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddIR extends Activity implements View.OnClickListener, AddIRTransmitter.OnIRSelectedListener,
        AddIREquipment.OnEquipmentSelectedListener, AddIRManufacturer.OnManufacturerSelectedListener,
        AddIRRCSetting.OnIRRCSettingFinishListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * These five keys, plus "key_device_ver", are the bundle keys under which the gathered choices
     * reach the next step's fragment.
     */
    public static final String KEY_BUZZI_ID = "key_buzzi_id";
    public static final String KEY_EQUIPMENT_NAME = "key_equipment_name";
    public static final String KEY_EQUIPMENT_ID = "key_equipment_id";
    public static final String KEY_MANUFACTURER_NAME = "key_manufacturer_name";
    public static final String KEY_MANUFACTURER_ID = "key_manufacturer_id";
    private FragmentManager fragmentManager;
    private FontizeTextView titleTxt;
    private FontizeTextView backTxt;
    private FontizeTextView nextTxt;
    private Fragment mNowFragment;
    private AddIRTransmitter mAddIRTransmitter;
    private AddIREquipment mAddIREquipment;
    private AddIRManufacturer mAddIRManufacturer;
    private AddIRAllManufacturer mAddIRAllManufacturer;
    private AddIRRCSetting mAddIRRCSetting;
    /**
     * Created by openDB in onCreate and closed at the end of saveToDbThread, so the addIR* insert
     * methods only work between those two points.
     */
    private AddIRDBHelper IR_DB = null;
    private String mBuzziName;
    private String mEquipmentName;
    private String mManufacturerName;
    /**
     * Set in one of two ways: straight from the manufacturer step (OnManufacturerSelected index
     * 2), or by FindBrandIdWithBrandName after Next is pressed on the full list.
     */
    private String mBrandId;
    /**
     * Filled by OnIRRCSettingFinish and read by the save thread.
     */
    private String mCodeNum;
    /**
     * Nothing in this class changes it, so every IR_MAIN row is saved with _IsLearning 0.
     */
    private int IsLearning = 0;
    /**
     * Shared cursor used only by FindBrandIdWithBrandName, whose finally block closes it and sets
     * it back to null.
     */
    Cursor cursor = null;
    /**
     * Comes from the intent or from the transmitter step. The value "device_ver_tw" selects the TW
     * content provider URIs and the STREAMING label in DeviceNameWithIdMap.
     */
    private String mDeviceVer = null;
    /**
     * Kept as a string; "0" picks the AC branches in FindBrandIdWithBrandName and addIRMainTable.
     */
    private String mDeviceId; //Equipment Id
    /**
     * Rebuilt from scratch on every Next press by DeviceNameWithIdMap.
     */
    private HashMap<String, String> getEquipmentNameToId;

    /**
     * Read from the intent extra "mode"; compared with "FDeviceSettingActivity" to choose the
     * first step.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ir_main_screen);
        initView();
        initFragment();
        initBundle();
        openTransmitterOrEquipment();
        openDB();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    private void initView() {
        titleTxt = (FontizeTextView) findViewById(R.id.titleTxt);
        backTxt = (FontizeTextView) findViewById(R.id.backTxt);
        nextTxt = (FontizeTextView) findViewById(R.id.nextTxt);
        backTxt.setOnClickListener(this);
        nextTxt.setOnClickListener(this);
        // The usage hint dialog appears each time the activity is created.
        UIUtils.showAlertDialog(this, R.string.dialog_message_use_hint);
    }

    private void initFragment() {
        fragmentManager = getFragmentManager();
        mAddIRTransmitter = new AddIRTransmitter();
        mAddIREquipment = new AddIREquipment();
        mAddIRManufacturer = new AddIRManufacturer();
        mAddIRAllManufacturer = new AddIRAllManufacturer();
        mAddIRRCSetting = new AddIRRCSetting();
    }

    private void initBundle() {
        // A missing "mode" extra leaves mType null, and the equals calls below expect it to be
        // set.
        mType = getIntent().getStringExtra("mode");

        if (mType.equals("FDeviceSettingActivity")) {
            // Only in FDeviceSettingActivity mode does the device id come from the intent;
            // otherwise mBuzziName stays null until onIRSelected sets it.
            mBuzziName = getIntent().getStringExtra("key_device_id");
        }

        // The hasExtra check leaves mDeviceVer null when the extra is absent.
        if (getIntent().hasExtra("key_device_ver")) {
            mDeviceVer = getIntent().getStringExtra("key_device_ver");
        }
    }

    private void openTransmitterOrEquipment() {
        // From device settings the device id is already known from the intent, so the wizard opens
        // at the equipment step and passes that id along.
        if (mType.equals("FDeviceSettingActivity")) {
            Bundle bundle = new Bundle();
            bundle.putString("key_device_id", mBuzziName);
            if (mDeviceVer != null)
                bundle.putString("key_device_ver", mDeviceVer);
            mAddIREquipment.setArguments(bundle);
            setFragmentAndUpdateButtonView(mAddIREquipment);
        } else {
            setFragmentAndUpdateButtonView(mAddIRTransmitter);
        }
    }

    private void setFragmentAndUpdateButtonView(Fragment fragment) {
        // mNowFragment is set before the back-stack check below, so the check compares the
        // fragment being shown now.
        mNowFragment = fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.animator.fragment_slide_left_enter,   // next
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,  // back
                R.animator.fragment_slide_right_exit);
        transaction.replace(R.id.content_frame, fragment);
        // Every step except the transmitter is recorded on the back stack. The Back text and key
        // finish the activity rather than popping it.
        if (mNowFragment != mAddIRTransmitter) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // RunnableUpdateButton updates the title and Next visibility for this fragment. When
        // called on the UI thread, runOnUiThread runs it at once.
        runOnUiThread(new RunnableUpdateButton(fragment));
    }

    private void updateBackNextButton(Fragment fragment) {

        // Only the full manufacturer list shows Next, because a tap there only highlights a row
        // and the lookup runs from onClick.
        if (fragment == mAddIRAllManufacturer) {
            nextTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(R.string.select_manufacturer);
        } else {
            nextTxt.setVisibility(View.INVISIBLE);
            titleTxt.setText(R.string.add_ir_rc);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backTxt:
                // Back leaves the whole wizard, whatever step is showing.
                finish();
                Log.d(TAG, "mNowFragment: " + mNowFragment);
                break;

            // Next from the full manufacturer list runs three steps in order. It maps the
            // equipment name to an id, maps the highlighted brand name to mBrandId, then checks
            // for code numbers. The order matters because FindBrandIdWithBrandName branches on
            // mDeviceId, and FindCodeNum needs both ids.
            case R.id.nextTxt:

                DeviceNameWithIdMap();
                // For example, "TV" gives "1" and "AC" gives "0"; a name missing from the map
                // gives null.
                mDeviceId = getEquipmentNameToId.get(mEquipmentName);
                Log.d(TAG, "mDeviceId: "+ mDeviceId);

                mManufacturerName = mAddIRAllManufacturer.getManufacturerName();
                FindBrandIdWithBrandName(mManufacturerName);

                Log.d(TAG, "mAddIRAllManufacturer.getManufacturerName(): "+ mAddIRAllManufacturer.getManufacturerName());

                FindCodeNum();

                break;

            default:
                break;
        }
    }

    /**
     * Moves on to the remote setting step only when DatabaseUtils finds at least one code number
     * for the equipment id, brand id and version. An empty result shows a "no data" toast and
     * leaves the list on screen. Any exception is only logged, which also leaves the screen
     * unchanged.
     */
    public void FindCodeNum() {
        try {
            ArrayList<IRCodeNum> getCodeNum = DatabaseUtils.getCodeNum(this, mDeviceId, mBrandId, mDeviceVer);

            if (getCodeNum.isEmpty()) {
                Toast.makeText(this, "no data", Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_BUZZI_ID, mBuzziName);
                bundle.putString(KEY_EQUIPMENT_NAME, mEquipmentName);
                bundle.putString(KEY_EQUIPMENT_ID, mDeviceId);
                bundle.putString(KEY_MANUFACTURER_NAME, mManufacturerName);
                bundle.putString(KEY_MANUFACTURER_ID, mBrandId);
                bundle.putString("key_device_ver", mDeviceVer);

                mAddIRRCSetting.setArguments(bundle);
                setFragmentAndUpdateButtonView(mAddIRRCSetting);
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception=" + e.toString());
        }
    }

    /**
     * AddIRTransmitter
     **/
    @Override
    public void onIRSelected(boolean hasIRTransmitter, Device buzzi, String deviceVer) {
        // Without an IR transmitter the wizard cannot go on, and the dialog's OK ends the
        // activity. Otherwise the device's gid becomes mBuzziName and is passed to the equipment
        // step along with the version.
        if (hasIRTransmitter) {
            mDeviceVer = deviceVer;
            Log.d(TAG, "buzziName" + buzzi.getGid());
            mBuzziName = buzzi.getGid();

            Bundle bundle = new Bundle();
            bundle.putString("key_device_id", mBuzziName);
            bundle.putString("key_device_ver", mDeviceVer);
            mAddIREquipment.setArguments(bundle);
            setFragmentAndUpdateButtonView(mAddIREquipment);
        } else
            showDialog(getResources().getString(R.string.dialog_message_no_ir));

    }

    @Override
    public void OnEquipmentSelected(int index, String equipmentName) {
        // Only index 2 moves forward; other indexes are ignored.
        switch (index) {
            case 2:
                Bundle bundle = new Bundle();
                // Kept for the Next lookup and for the saved IR_MAIN row.
                mEquipmentName = equipmentName;
                bundle.putString(KEY_EQUIPMENT_NAME, mEquipmentName);
                bundle.putString("key_device_ver", mDeviceVer);
                mAddIRManufacturer.setArguments(bundle);
                setFragmentAndUpdateButtonView(mAddIRManufacturer);
                break;

            default:
                break;
        }
    }

    @Override
    public void OnManufacturerSelected(int index, String deviceId, String manufacturerName, String brandId) {
        Bundle bundle = new Bundle();

        // Index 1 opens the full manufacturer list, where Next later resolves the ids in onClick.
        // Index 2 takes the ids the manufacturer step already has straight to remote setting, with
        // no brand lookup.
        switch (index) {
            case 1:
                bundle.putString("key_device_ver", mDeviceVer);
                mAddIRAllManufacturer.setArguments(bundle);
                setFragmentAndUpdateButtonView(mAddIRAllManufacturer);

                break;
            case 2:
                bundle.putString(KEY_BUZZI_ID, mBuzziName);
                bundle.putString(KEY_EQUIPMENT_NAME, mEquipmentName);

                bundle.putString("key_device_ver", mDeviceVer);

                mDeviceId = deviceId;
                bundle.putString(KEY_EQUIPMENT_ID, mDeviceId);

                mManufacturerName = manufacturerName;
                bundle.putString(KEY_MANUFACTURER_NAME, mManufacturerName);

                mBrandId = brandId;
                bundle.putString(KEY_MANUFACTURER_ID, mBrandId);

                mAddIRRCSetting.setArguments(bundle);
                setFragmentAndUpdateButtonView(mAddIRRCSetting);

                break;
            default:
                break;
        }
    }

    @Override
    public void OnIRRCSettingFinish(String codeNum) {
        Log.d(TAG, "OnIRRCSettingFinish codeNum=" + codeNum);
        // Stored for saveToDbThread, which only runs after the user confirms the success dialog.
        mCodeNum = codeNum;
        showDialogForRCSetting(getResources().getString(R.string.dialog_title_successfully),
                getResources().getString(R.string.dialog_message_successfully));
    }

    /**
     * Show alert dialog.
     */
    private void showDialog(String message) {
        // The dialog cannot be cancelled, so OK is the only way out, and it ends the activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    private void showDialogForRCSetting(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // The save runs on its own thread, which closes the database when it is
                        // done, and finish() does not wait for it.
                        saveToDbThread();
                        finish();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key acts like the Back text, finishing the activity instead of popping
        // fragments. It returns true so the event counts as handled.
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            backTxt.performClick();
        } else  {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void saveToDbThread() {
        // The thread reads mBuzziName, mEquipmentName, mManufacturerName and mCodeNum when it
        // runs, not when it is created. It closes IR_DB after the insert.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "saveToDbThread++");
                addIRMainTable(mBuzziName, mEquipmentName
                        , mManufacturerName, mCodeNum, IsLearning);
                closeDB();
                Log.d(TAG, "saveToDbThread--");
            }
        };
        mThread.start();
    }

    /**
     * Inserts one IR_MAIN row and reads its _id back by matching all four identifying columns. It
     * then stores every key of the chosen code number in IR_KEY_LIST under that id.
     */
    private void addIRMainTable(String deviceId, String equipmentName, String manufacturerName, String codeNum,
                                int isLearning) {
        SQLiteDatabase db = IR_DB.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("_DeviceId", deviceId);
        // For example, manufacturer "BrandX" and equipment "TV" give "BrandX TV".
        args.put("_IrName", manufacturerName + " " + equipmentName);
        args.put("_EquipmentName", equipmentName);
        args.put("_ManufacturerName", manufacturerName);
        args.put("_CodeNum", codeNum);

        args.put("_IsLearning", isLearning);
        db.insert("IR_MAIN", null, args);

        // Search
        String[] columns = {"_id", "_IrName"};
        String where = String.format("%s=? AND %s=? AND %s=? AND %s=?", "_DeviceId", "_EquipmentName",
                "_ManufacturerName", "_CodeNum");
        String[] whereArgs = {deviceId, equipmentName, manufacturerName, codeNum};

        Cursor cursorTemp = null;
        try {

            cursorTemp = db.query("IR_MAIN", columns, where, whereArgs, null, null, null);
            // Several earlier saves with the same four values can match. The keys attach to the
            // last row the query returns.
            if (null != cursorTemp && cursorTemp.moveToLast()) {
                String mainId = cursorTemp.getString(cursorTemp.getColumnIndex("_id"));
                Log.i(TAG, "Search success. mainId=" + mainId);

                // Uses mDeviceId and mDeviceVer from the activity, not the method's parameters.
                ArrayList<IRKey> keyID = DatabaseUtils.getAvailableKeys(this, codeNum, mDeviceId, mDeviceVer);

                // Equipment id "0" (AC in DeviceNameWithIdMap) stores each key with its power,
                // mode, temperature, fan and swing states. Every other type stores only the key id
                // and IR data.
                if(mDeviceId.equals("0")){
                    int AC = 0;
                    for(IRKey key : keyID){
                        addIRKeyListTable_AC(mainId, key.getId(), key.getIrData(), key.getStPower(), key.getStMode(), key.getStTemp(), key.getStFan(), key.getStSwing());
                        AC++;
                    }
                    Log.i(TAG, "allKeyID size=" + AC);
                }else{
                    // Both lists are filled in the same loop, so index i in one matches index i in
                    // the other.
                    ArrayList<String> allKeyID = new ArrayList<String>();
                    ArrayList<String> allIRData = new ArrayList<String>();
                    for(IRKey key : keyID){
                        allKeyID.add(key.getId());
                        allIRData.add(key.getIrData());
                    }

                    Log.i(TAG, "allKeyID size=" + allKeyID.size());
                    for (int i = 0; i < allKeyID.size(); i++){
                        addIRKeyListTable(mainId, allKeyID.get(i), allIRData.get(i));
                    }
                }
                cursorTemp.close();
            } else {
                Log.i(TAG, "Search for nothing.");
            }
        }catch (Exception e) {
            Log.e(TAG, "addIRMainTable e:" + e);
        } finally {
            if (cursorTemp != null) {
                cursorTemp.close();
            }
        }
    }

    /**
     * Writes one key row, linked to its IR_MAIN row through _MainId.
     */
    private void addIRKeyListTable(String mainId, String keyId, String irCode) {
        Log.d(TAG, "addIRKeyListTable mainId=" + mainId
                + ", KeyId=" + keyId
                + ", irCode=" + irCode);

        SQLiteDatabase db = IR_DB.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("_MainId", mainId);
        args.put("_KeyId", keyId);
        args.put("_IrCode", irCode);

        db.insert("IR_KEY_LIST", null, args);
    }

    /**
     * The AC variant of addIRKeyListTable. It adds the five state columns to the same table.
     */
    private void addIRKeyListTable_AC(String mainId, String keyId, String irCode, String stPower, String stMode, String stTemp, String stFan, String stSwing) {
        Log.d(TAG, "addIRKeyListTable mainId=" + mainId
                + ", KeyId=" + keyId
                + ", irCode=" + irCode);

        Log.d(TAG, "addIRKeyListTable stPower= " + stPower
                + ", stMode= " + stMode
                + ", stTemp= " + stTemp
                + ", stFan= " + stFan
                + ", stSwing= " + stSwing);
        SQLiteDatabase db = IR_DB.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put("_MainId", mainId);
        args.put("_KeyId", keyId);
        args.put("_IrCode", irCode);

        args.put("_stPower", stPower);
        args.put("_stMode", stMode);
        args.put("_stTemp", stTemp);
        args.put("_stFan", stFan);
        args.put("_stSwing", stSwing);

        db.insert("IR_KEY_LIST", null, args);
    }

    private void openDB() {
        IR_DB = new AddIRDBHelper(this);

    }

    private void closeDB() {
        IR_DB.close();
    }

    /**
     * Maps each equipment label to the numeric id used by the lookups. The ids have gaps; no label
     * maps to 3, 4 or 9.
     */
    private void DeviceNameWithIdMap(){
        getEquipmentNameToId = new HashMap<>();
        getEquipmentNameToId.put("AC", "0");
        getEquipmentNameToId.put("TV", "1");
        getEquipmentNameToId.put("VCR", "2");
        getEquipmentNameToId.put("DVD", "5");
        getEquipmentNameToId.put("AUD", "6");
        getEquipmentNameToId.put("CD", "7");
        getEquipmentNameToId.put("OTHERS", "8");
        getEquipmentNameToId.put("TV BOX", "10");

        // Id 11 is labelled STREAMING for "device_ver_tw" and MEDIA BOX otherwise. The other label
        // then gives a null id.
        if (mDeviceVer.equals("device_ver_tw")) {
            getEquipmentNameToId.put("STREAMING", "11");
        }else
            getEquipmentNameToId.put("MEDIA BOX", "11");
        getEquipmentNameToId.put("SAT/CBL", "12");
        getEquipmentNameToId.put("LIGHTING", "25");
        getEquipmentNameToId.put("PROJ", "36");

    }

    /**
     * Sets mBrandId from the first row whose brandName equals the given name. For "device_ver_tw"
     * it queries the AC brand URI when mDeviceId is "0", and the general TW URI otherwise. If no
     * row matches, mBrandId keeps its earlier value.
     */
    public void FindBrandIdWithBrandName(String manufacturerName) {
        try {
            if (mDeviceVer.equals("device_ver_tw")) {
                String selection = String.format("%s=?", "brandName");
                String[] selectionArgs = {manufacturerName};

                if(mDeviceId.equals("0")){
                    cursor = getContentResolver()
                            .query(BUZZIContentProviderTW.URI_BRAND_ID_AC,null, selection, selectionArgs, null);
                }else {
                    cursor = getContentResolver()
                            .query(BUZZIContentProviderTW.URI_BRAND_ID, null, selection, selectionArgs, null);
                }
                if (cursor != null && cursor.moveToFirst()) {

                    mBrandId = cursor.getString(cursor.getColumnIndex("brandId"));
                    Log.i(TAG, "mBrandId=" + mBrandId);

                } else {
                    Log.i(TAG, "FindBrandIdWithBrandName cursor wrong!!!");
                }
            } else {

                String selection = String.format("%s=?", "brandName");
                String[] selectionArgs = {manufacturerName};
                cursor = getContentResolver()
                        .query(BUZZIContentProvider.URI_BRAND_ID, null, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    mBrandId = cursor.getString(cursor.getColumnIndex("brandId"));
                    Log.i(TAG, "mBrandId=" + mBrandId);
                } else {
                    Log.i(TAG, "FindBrandIdWithBrandName cursor wrong!!!");
                }
            }
        }  catch (Exception ex){

            ex.printStackTrace();
            Log.d(TAG, ex.toString());

        } finally {

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }


    }


    /**
     * Holds the fragment it was given, so the update applies to that fragment even if mNowFragment
     * changes before run.
     */
    private class RunnableUpdateButton implements Runnable {
        Fragment nowFragment;

        public RunnableUpdateButton(Fragment fragment) {
            nowFragment = fragment;
        }

        @Override
        public void run() {
            updateBackNextButton(nowFragment);
        }

    }
}
