/*
 * Lets the user pick a remote-control brand for one equipment type. The fragment arguments supply
 * a device version and an equipment name. onCreate builds a map from equipment labels to ids, and
 * onCreateView turns the equipment name into an id through it. Each onResume starts a worker
 * thread that loads the major brand list and posts show-progress, result and dismiss messages to a
 * handler, which fills the cover flow on the UI thread. The next button looks up the selected
 * brand's id through a content provider on another worker thread and reports it to the host
 * activity; the other button asks the host for more manufacturers.
 */
package com.eltera.buzzi.addir;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowSampleAdapter;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.ProgressDialog;
import com.eltera.contentprovider.BUZZIContentProvider;
import com.eltera.contentprovider.BUZZIContentProviderTW;
import com.eltera.utils.DatabaseUtils;
import com.eltera.utils.IRBrand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Choose brand
 */

public class AddIRManufacturer extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * selectType values passed to the host: MORE_MANUFACTURER comes from the detail button and
     * NEXT_STEP from the next button.
     */
    public static final int MORE_MANUFACTURER = 1;
    public static final int NEXT_STEP = 2;
    /**
     * Argument key read in onCreateView; its value must be a key of the map built by
     * deviceNameWithIdMap, otherwise getEquipmentId is null.
     */
    public static final String KEY_EQUIPMENT_NAME = "key_equipment_name";
    private OnManufacturerSelectedListener mCallback;
    /**
     * Read from the "key_device_ver" argument. The value "device_ver_tw" selects the TW content
     * provider and the STREAMING label.
     */
    private String mDeviceVer;

    /**
     * For MORE_MANUFACTURER all three strings are empty. For NEXT_STEP they are the equipment id,
     * the brand name and the brand id, which may be null. The NEXT_STEP call is made from a worker
     * thread, not the UI thread.
     */
    public interface OnManufacturerSelectedListener {
        public void OnManufacturerSelected(int selectType, String equipmentId, String manufacturer, String manufacturerToId);
    }

    private ProgressDialog mProgressDialog;
    private ImageView mNextStepView;
    private FancyCoverFlow mFancyCoverFlow; // swiped brand element group
    /**
     * Brand names in adapter order, so a cover-flow position indexes straight into this list.
     */
    private ArrayList<String> mListData;
    private String manufacturerName;
    /**
     * Written only by findBrandIdWithBrandName; null when no row matched or the query failed.
     */
    private String manufacturerNameToId;
    private String getEquipmentId;
    private HashMap<String, String> getEquipmentNameToId;
    private UIHandler mUIHandler;

    /**
     * Holds the fragment through a weak reference, so a queued message does not keep it alive.
     * Messages that arrive after the fragment is collected are ignored. It is created in
     * onCreateView, so it runs its messages on that thread's looper.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<AddIRManufacturer> mActivity;

        public UIHandler(AddIRManufacturer activity) {
            mActivity = new WeakReference<AddIRManufacturer>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AddIRManufacturer activity = mActivity.get();
            if (activity != null) {
                // Both sender and receiver compare message codes with Action ordinals, so
                // reordering Action keeps them consistent.
                if (msg.what == Action.GET_BRAND_LIST_RESULT.ordinal()) {
                    activity.setListData((ArrayList<IRBrand>) msg.obj);
                    activity.showBrandList();
                } else if (msg.what == Action.SHOW_PROGRESS_DIALOG.ordinal()) {
                    activity.showProgressDialog();
                } else if (msg.what == Action.DISMISS_PROGRESS_DIALOG.ordinal()) {
                    activity.dismissProgressDialog();
                }
            }
        }


    }

    private enum Action {
        SHOW_PROGRESS_DIALOG, DISMISS_PROGRESS_DIALOG, GET_BRAND_LIST_RESULT,
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            mCallback = (OnManufacturerSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity named, so a host that does not implement the interface
            // fails as soon as it attaches.
            throw new ClassCastException(activity.toString()
                    + " must implement OnManufacturerSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        // Precondition: arguments must exist and carry "key_device_ver", because
        // deviceNameWithIdMap calls equals on mDeviceVer.
        Bundle bundle = getArguments();
        mDeviceVer = bundle.getString("key_device_ver");
        Log.i(TAG, "mDeviceVer=" + mDeviceVer);
        // The map must exist before onCreateView reads it.
        deviceNameWithIdMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        Bundle bundle = getArguments();
        String getEquipmentName = bundle.getString(KEY_EQUIPMENT_NAME);
        Log.i(TAG, "getEquipmentName=" + getEquipmentName);
        // For example, "TV" resolves to "1"; a name that is not in the map gives null.
        getEquipmentId = getEquipmentNameToId.get(getEquipmentName);
        Log.i(TAG, "getEquipmentId=" + getEquipmentId);

        View root = inflater.inflate(R.layout.activity_select_ir_manufacturer,
                container, false);

        mFancyCoverFlow = (FancyCoverFlow) root
                .findViewById(R.id.fancyCoverFlow);
        mNextStepView = (ImageView) root.findViewById(R.id.next_step_btn);
        ImageView mChooseManufacturer = (ImageView) root.findViewById(R.id.detail_brand_btn);

        mNextStepView.setOnClickListener(this);
        mChooseManufacturer.setOnClickListener(this);
        mFancyCoverFlow.setOnItemSelectedListener(this);

        // The handler and the list are created here, before onResume starts the loader thread that
        // uses both.
        mUIHandler = new UIHandler(this);
        mListData = new ArrayList<String>();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, so the brands are refreshed each time the fragment
        // returns to the foreground.
        getBrandList();
    }

    private void getBrandList() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Messages go to one handler in the order show, result, dismiss, so the dialog
                // stays up until the list has been applied.
                mUIHandler.sendEmptyMessage(Action.SHOW_PROGRESS_DIALOG.ordinal());

                ArrayList<IRBrand> result = new ArrayList<IRBrand>();
                // Replaces the empty list allocated just above with the database result for this
                // equipment id and device version.
                result = DatabaseUtils.getMajorBrandListWithDeviceId(getActivity(), getEquipmentId, mDeviceVer);
                Log.i(TAG, "resultList=" + result);

                Message msg = new Message();
                msg.what = Action.GET_BRAND_LIST_RESULT.ordinal();
                msg.obj = result;
                mUIHandler.sendMessage(msg);

                mUIHandler.sendEmptyMessage(Action.DISMISS_PROGRESS_DIALOG.ordinal());
            }
        };
        thread.start();
    }

    /**
     * A null list leaves the previous names in place. Otherwise the names are replaced by each
     * brand's name, in list order.
     */
    private void setListData(ArrayList<IRBrand> list) {
        if (list != null) {
            mListData.clear();

            for (IRBrand scanResult : list) {
                mListData.add(scanResult.getName());
            }
        }
    }

    /**
     * Builds a fresh adapter on each load. An empty list makes the next button unclickable
     * instead.
     */
    private void showBrandList() {
        if (mListData != null && mListData.size() > 0) {
            FancyCoverFlowSampleAdapter mFancyCoverFlowAdapter = new FancyCoverFlowSampleAdapter(
                    getActivity(), mListData);
            mFancyCoverFlowAdapter.setIR(false);
            // The adapter is also given the equipment id along with the names.
            mFancyCoverFlowAdapter.setmIRDeviceType(getEquipmentId);
            mFancyCoverFlow.setAdapter(mFancyCoverFlowAdapter);
        } else {
            mNextStepView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:

                //Get the selected manufacturer id
                new Thread() {
                    public void run() {

                        // The selected cover-flow position indexes mListData; for example,
                        // position 2 gives the third brand name.
                        manufacturerName = mListData.get(mFancyCoverFlow
                                .getSelectedItemPosition());
                        Log.d(TAG, "manufacturerName " + manufacturerName);

                        // The content provider query runs on this worker thread. If no row
                        // matches, manufacturerNameToId is null.
                        findBrandIdWithBrandName(manufacturerName);

                        // Runs only after the lookup returns, so manufacturerNameToId holds this
                        // brand's result.
                        mCallback.OnManufacturerSelected(NEXT_STEP, getEquipmentId,
                                manufacturerName, manufacturerNameToId);
                    }
                }.start();

                break;

            case R.id.detail_brand_btn:
                // Empty strings because no brand has been chosen on this path.
                mCallback.OnManufacturerSelected(MORE_MANUFACTURER, "", "", "");

                break;

            default:
                break;

        }

    }

    private void showProgressDialog() {
        // The dialog is created once and reused for later shows.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }

        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Maps the equipment labels used as arguments to the id strings passed to the brand queries.
     */
    private void deviceNameWithIdMap() {
        getEquipmentNameToId = new HashMap<String, String>();
        getEquipmentNameToId.put("AC", "0");
        getEquipmentNameToId.put("TV", "1");
        getEquipmentNameToId.put("VCR", "2");
        getEquipmentNameToId.put("DVD", "5");
        getEquipmentNameToId.put("AUD", "6");
        getEquipmentNameToId.put("CD", "7");
        getEquipmentNameToId.put("OTHERS", "8");
        getEquipmentNameToId.put("TV BOX", "10");

        // Id "11" gets the label STREAMING for the TW version and MEDIA BOX otherwise, so only one
        // of the two names resolves.
        if (mDeviceVer.equals("device_ver_tw")) {
            getEquipmentNameToId.put("STREAMING", "11");
        } else {
            getEquipmentNameToId.put("MEDIA BOX", "11");
        }

        getEquipmentNameToId.put("SAT/CBL", "12");
        getEquipmentNameToId.put("LIGHTING", "25");
        getEquipmentNameToId.put("PROJ", "36");

    }

    public void findBrandIdWithBrandName(String brandNamefromGUI) {
        Log.d(TAG, "FindBrandIdWithBrandName fuction start");
        Cursor cursor = null;
        // Reset first, so a failed or empty lookup yields null rather than the previous brand's
        // id.
        manufacturerNameToId = null;

        try {
            if (mDeviceVer.equals("device_ver_tw")) {
                // The selection is "brandName=?" with the name bound as an argument, so quotes in
                // a brand name do not change the query.
                String selection = String.format("%s=?",
                        "brandName");
                String[] selectionArgs = new String[]{brandNamefromGUI};

                // Equipment id "0", the AC entry in the map, queries the separate AC brand URI.
                if (getEquipmentId.equals("0")) {
                    // AC brands
                    cursor = getActivity().getContentResolver().query(BUZZIContentProviderTW.URI_BRAND_ID_AC,
                            null, selection, selectionArgs, null);
                } else {
                    // all other brands
                    cursor = getActivity().getContentResolver().query(BUZZIContentProviderTW.URI_BRAND_ID,
                            null, selection, selectionArgs, null);
                }

                // moveToFirst returns false when there are no rows. If several rows match, only
                // the first one's brandId is used.
                if (cursor != null && cursor.moveToFirst()) {
                    manufacturerNameToId = cursor
                            .getString(cursor
                                    .getColumnIndex("brandId"));
                    Log.i(TAG, "manufacturerNameToId=" + manufacturerNameToId);
                } else {
                    // if we could not get the cursor, there must be some problem!!!
                    Log.i(TAG, "FindBrandIdWithBrandName cursor wrong!!!");
                }

            } else {
                // Look up the brand by its name
                String selection = String.format("%s=?",
                        "brandName");
                String[] selectionArgs = new String[]{brandNamefromGUI};

                // The non-TW version has a single brand URI with no separate AC case.
                cursor = getActivity().getContentResolver().query(BUZZIContentProvider.URI_BRAND_ID,
                        null, selection, selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {

                    // Read the brand id of the first match
                    manufacturerNameToId = cursor
                            .getString(cursor
                                    .getColumnIndex("brandId"));
                    Log.i(TAG, "manufacturerNameToId=" + manufacturerNameToId);
                } else {
                    // if we could not get the cursor, there must be some problem!!!
                    Log.i(TAG, "FindBrandIdWithBrandName cursor wrong!!!");
                }

            }

        } catch (Exception ex) {
            // Any exception is logged and the id stays null, so the caller still gets its
            // callback.
            ex.printStackTrace();
            Log.d(TAG, ex.toString());

        } finally {
            // The cursor of this lookup is closed and cleared, so no cursor is left open.
            if (cursor != null) {
                // Closing here covers every path through the try block, including a thrown query.
                cursor.close();
                cursor = null;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Resets every child currently attached to the cover flow to the normal background before
        // the selected one is highlighted, so only one item shows the pressed look.
        for (int i = 0; i < parent.getChildCount(); i++) {
            //Change focus bg to normal state.
            parent.getChildAt(i).findViewById(R.id.buzzi_image_bg)
                    .setBackgroundResource(R.drawable.btn_device_item_focus_n);
        }
        view.findViewById(R.id.buzzi_image_bg)
                .setBackgroundResource(R.drawable.btn_device_item_focus_p);
    }

    /**
     * Clearing the selection changes no backgrounds; the last highlight stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
