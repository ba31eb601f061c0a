/*
 * Shows the schedules handed in through the launch intent, lets the user edit one or add one, and
 * returns the whole list to the caller on back. getScheduleListIntent builds the launch intent,
 * and onCreate reads its extras before building the adapter from the same list. A row tap or the
 * add text opens FDeviceSettingAutoSwitchActivity for a result. Before that launch, modifyPosition
 * is set to the row index, or to -1 for an add. onActivityResult then uses modifyPosition to
 * either replace that row or append the returned bean, and refreshes the adapter.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eltera.buzzi.R;
import com.eltera.buzzi.databean.GetEzScheduleResponseBean;
import com.eltera.buzzi.ui.adapter.ScheduleRecyclerListAdapter;
import com.eltera.buzzi.ui.component.SimpleItemTouchHelperCallback;
import com.eltera.utils.UIUtils;

import java.util.ArrayList;

public class FScheduleListActivity extends Activity {

    @BindView(R.id.titleTxt)
    TextView titleTxt;
    @BindView(R.id.nextTxt)
    TextView nextTxt;
    @BindView(R.id.scheduleRecyclerView)
    RecyclerView scheduleRecyclerView;

    /**
     * Computed per instance from the runtime class, so it reads "FScheduleListActivity" in log
     * output.
     */
    public final String TAG = getClass().getSimpleName();
    private String mPageTarget;
    /**
     * Index of the row sent to the editor, or -1 when adding; it must be set before each
     * startActivityForResult because onActivityResult trusts it.
     */
    private int modifyPosition;
    private ScheduleRecyclerListAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Filled from the "EXTRA_KEY_INIT_DATA" extra; if that extra is absent this stays null and the
     * add button does nothing.
     */
    private ArrayList<GetEzScheduleResponseBean> mEzScheduleResponseBeans;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fschedule_list);
        ButterKnife.bind(this);

        // Order matters: initTitleView reads the list from the intent, and setUpRecyclerView hands
        // that list to the adapter.
        initTitleView();
        setUpRecyclerView();
    }


    private void initTitleView() {
        mPageTarget = getIntent().getStringExtra("EXTRA_KEY_PAGE_TARGET");
        mEzScheduleResponseBeans
                = getIntent().getParcelableArrayListExtra("EXTRA_KEY_INIT_DATA");
        // Only an exact match of "EXTRA_VAL_PAGE_AUTO_TURN_ON" gives the turn-on title; any other
        // value, including null, gives turn-off.
        titleTxt.setText("EXTRA_VAL_PAGE_AUTO_TURN_ON".equals(mPageTarget) ?
                R.string.device_setting_auto_turn_on : R.string.device_setting_auto_turn_off);
        nextTxt.setText(R.string.add_schedule);
    }

    /**
     * Builds a new list holding, in original order, the beans whose type is "device" and whose
     * action equals status; the input list is left unchanged.
     */
    private ArrayList<GetEzScheduleResponseBean> getTargetSchedule(
            ArrayList<GetEzScheduleResponseBean> beans, String status) {
        ArrayList<GetEzScheduleResponseBean> responsList = new ArrayList<>();
        for (GetEzScheduleResponseBean bean : beans) {
            if (bean.getType().equals("device") && bean.getAction().equals(status)) {
                responsList.add(bean);
            }
        }
        return responsList;
    }

    private void setUpRecyclerView() {
        mAdapter = new ScheduleRecyclerListAdapter(FScheduleListActivity.this, mEzScheduleResponseBeans,
                new ScheduleRecyclerListAdapter.ItemClickListener() {
                    @Override
                    public void clickOnView(View v, int position) {
                        Log.d(TAG, "position:" + position);
                        // Remembered so the bean coming back from the editor replaces this row
                        // instead of being appended.
                        modifyPosition = position;
                        Intent intent = new Intent(FScheduleListActivity.this,
                                FDeviceSettingAutoSwitchActivity.class);
                        intent.putExtra("EXTRA_KEY_PAGE_TARGET", mPageTarget);
                        intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE");
                        // The bean is cast to Parcelable so the single-object putExtra overload is
                        // used; the editor gets it as its initial data.
                        intent.putExtra("EXTRA_KEY_INIT_DATA", (Parcelable) mEzScheduleResponseBeans.get(position));
                        startActivityForResult(intent, 0);
                    }
                });
        scheduleRecyclerView.setLayoutManager(new LinearLayoutManager(FScheduleListActivity.this));
        scheduleRecyclerView.setAdapter(mAdapter);
        scheduleRecyclerView.setHasFixedSize(true);

        // Item touch gestures on the list are handled by this callback, which is built around
        // mAdapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(scheduleRecyclerView);
    }

    /**
     * Puts the page target and the list under the same keys that initTitleView reads back.
     */
    public static Intent getScheduleListIntent(
            Context context, String autoOnOffPage, ArrayList<GetEzScheduleResponseBean> beans) {
        Intent intent = new Intent(context, FScheduleListActivity.class);
        intent.putExtra("EXTRA_KEY_PAGE_TARGET", autoOnOffPage);
        intent.putExtra("EXTRA_KEY_INIT_DATA", beans);
        return intent;
    }

    @OnClick(R.id.nextTxt)
    public void OnClickAdd() {
        if (mEzScheduleResponseBeans != null) {

            // -1 tells onActivityResult to append the returned bean rather than overwrite a row.
            modifyPosition = -1;

            Log.d(TAG, "mEzScheduleResponseBeans.size():" + mEzScheduleResponseBeans.size());
            // At most three schedules: sizes 0, 1 and 2 open the editor, and at size 3 an alert is
            // shown instead.
            if (mEzScheduleResponseBeans.size() < 3) {
                Intent intent = new Intent(FScheduleListActivity.this,
                        FDeviceSettingAutoSwitchActivity.class);
                intent.putExtra("EXTRA_KEY_PAGE_TARGET", mPageTarget);
                intent.putExtra("EXTRA_KEY_PAGE_SOURCE", "EXTRA_VAL_PAGE_DEVICE");
                startActivityForResult(intent, 0);
            } else {
                String s = "EXTRA_VAL_PAGE_AUTO_TURN_ON".equals(mPageTarget) ?
                        getString(R.string.device_setting_auto_turn_on) : getString(R.string.device_setting_auto_turn_off);
                // The lower-cased page title is inserted into the max-count message.
                String alertInfo = String.format(getString(R.string.schedule_dialog_max_alert), s.toLowerCase());
                UIUtils.showAlertDialog(FScheduleListActivity.this, alertInfo);
            }
        }
    }

    @OnClick(R.id.backTxt)
    public void OnClickBack() {
        Intent intent = new Intent();
        // Sends back the full list, including any edits and additions, under
        // "EXTRA_KEY_SAVE_DATA".
        intent.putExtra("EXTRA_KEY_SAVE_DATA", mEzScheduleResponseBeans);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        OnClickBack();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Requests 0 and 1 are handled alike; this class only issues request 0.
            case 0:
            case 1:
                // With no returned intent there is nothing to apply; resultCode is not checked.
                if (data == null) {
                    break;
                }
                Bundle bundle = data.getExtras();
                GetEzScheduleResponseBean scheduleResponseBean =
                        (GetEzScheduleResponseBean) bundle.getParcelable("EXTRA_KEY_SAVE_DATA");

                // For example, modifyPosition 1 replaces the second bean, while -1 appends the
                // returned bean after the last one.
                if (modifyPosition != -1) {
                    // modify item at the position
                    Log.d(TAG, "Modify schedule:" + modifyPosition);
                    mEzScheduleResponseBeans.set(modifyPosition, scheduleResponseBean);
                } else {
                    // add one to the last
                    Log.d(TAG, "Add schedule");
                    mEzScheduleResponseBeans.add(scheduleResponseBean);
                }
                // The whole list is redrawn because a row may have been either replaced or added.
                mAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }
}
