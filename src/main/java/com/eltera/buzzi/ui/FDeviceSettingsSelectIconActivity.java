/*
 * Shows a grid of device icons and records the chosen icon name on the Device received in the
 * "device" extra. Tapping a cell writes the icon name at that position into the device and moves
 * the adapter's highlight. Back returns the changed device in the "device" extra and uses the
 * selected position as the result code.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.adapter.SettingIconAdapter;
import com.eltera.cloud.Device;
import com.eltera.utils.DeviceIconType;

public class FDeviceSettingsSelectIconActivity extends Activity {

    private SettingIconAdapter mIconAdapter;
    private Device mDevice;

    /**
     * The grid position indexes DeviceIconType.getIconNameList(), so the adapter's cells must be
     * in the same order as that list.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mDevice.setIcon((String) DeviceIconType.getIconNameList().get(position));
            mIconAdapter.updateSelection(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_setting_ic_layout);
        findViewById(R.id.nextTxt).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.titleTxt)).setText(R.string.device_setting_icon);
        findViewById(R.id.backTxt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("device", mDevice);
                // The result code is the adapter's selected index, not RESULT_OK, so the caller
                // reads the chosen position from resultCode.
                setResult(mIconAdapter.getSelection(), data);
                finish();
            }
        });

        // mDevice is assigned here, before the adapter is built, because the adapter's starting
        // selection is derived from the device's current icon.
        mDevice = (Device) getIntent().getParcelableExtra("device");

        GridView gvLstIcon = (GridView) findViewById(R.id.gvLstIconSetting);
        // The grid starts with the device's current icon highlighted, found by mapping its name to
        // an index.
        mIconAdapter = new SettingIconAdapter(this, DeviceIconType.getIconIndex(mDevice.getIcon()));
        gvLstIcon.setAdapter(mIconAdapter);
        gvLstIcon.setOnItemClickListener(mItemClickListener);
    }
}
