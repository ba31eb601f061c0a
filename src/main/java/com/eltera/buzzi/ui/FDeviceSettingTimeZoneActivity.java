/*
 * Lets the user pick a time zone from a list built out of parallel string-array resources and
 * returns the chosen identifier to the caller. init reads the incoming "identifier" extra and
 * shows its display name, or falls back to a default. findView fills a ChooseTimeZone list in
 * which each click updates the identifier, the label, the city code and the daylight-saving value.
 * The back button returns mIdentifier under "ideKey" with RESULT_OK.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltera.buzzi.R;

public class FDeviceSettingTimeZoneActivity extends Activity {
	public final String TAG = this.getClass().getSimpleName();

	private ArrayAdapter adapter;
	private String mIdentifier;
	private TextView timezone;
	private Resources mRes;
	protected Object mActionMode;
	private LayoutInflater layoutInflaterter;
	private Intent mIntent;
	private String mCityCode;
	private String mDaylightSaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting_time_zone_layout);
		initTitleBar();
		// init must run before findView, which reads mRes and passes mIdentifier to the adapter.
		init();
		findView();
	}

	private void initTitleBar() {
		TextView backTxt = (TextView) findViewById(R.id.backTxt);
		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		TextView nextTxt = (TextView) findViewById(R.id.nextTxt);

		titleTxt.setText(R.string.device_setting_timezone);
		nextTxt.setVisibility(View.INVISIBLE);
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The result is sent even if nothing was picked; without an incoming extra or a
				// click, "ideKey" holds null.
				Log.d("timezone", "back:" + mIdentifier);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ideKey", mIdentifier);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void init() {
		timezone = (TextView) findViewById(R.id.text_timezone_name);
		mRes = getResources();
		String[] zones = mRes.getStringArray(R.array.time_zones);
		String[] identifys = mRes.getStringArray(R.array.time_zone_city_code);
		Bundle bundle = getIntent().getExtras();
		// With no "identifier" extra, mIdentifier stays null and the label is left unset.
		if (null != bundle && bundle.containsKey("identifier")) {
			mIdentifier = bundle.getString("identifier");
			/**
			 * use to filter the invalid identifier value
			 * */
			String isIdentifier = null;
			// The identifier's index in time_zone_city_code selects its display name from
			// time_zones, so the two arrays must line up entry for entry.
			for (int i = 0; i < identifys.length; i++) {
				if ((identifys[i] != null) && identifys[i].equals(mIdentifier)) {
					timezone.setText(zones[i]);
					isIdentifier = identifys[i];
					break;
				}
			}
			/** set default time zone if identifier is invalid */
			if (null == isIdentifier) {
				// An identifier that matches no entry is replaced by a fixed default rather than
				// kept.
				mIdentifier = "GNW";
				timezone.setText("(GMT) Greenwich ");
			}

		}
	}

	private void findView() {
		((TextView) findViewById(R.id.text_timezone_current))
				.setText(R.string.time_zone_title);
		ListView listView = (ListView) findViewById(R.id.listview_timezone);
		final String[] zones = mRes.getStringArray(R.array.time_zones);
		final String[] offsets = mRes.getStringArray(R.array.time_zone_offset);
		final String[] identifys = mRes
				.getStringArray(R.array.time_zone_city_code);
		final String[] countrys = mRes.getStringArray(R.array.time_zone_country);
		final String[] cityCodes = mRes.getStringArray(R.array.all_list_city_code);
		final String[] daylightSavings = mRes.getStringArray(R.array.all_list_daylight_saving);
		final ChooseTimeZone adapter = new ChooseTimeZone(this, zones, offsets,
				identifys, mIdentifier, countrys);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes five arrays at once, so every array must be at
				// least as long as the list and in the same order.
				adapter.refreshTimeZoneListView(identifys[position]);
				timezone.setText(zones[position]);
				mIdentifier = identifys[position];
				// The city code and daylight-saving value are only logged here and are not put
				// into the returned Intent.
				mCityCode = cityCodes[position];
				mDaylightSaving = daylightSavings[position];
				
				Log.d(TAG, String.format("identify:%S, cityCode:%S, daylightSaving:%s" , 
											mIdentifier, mCityCode, mDaylightSaving));
			}
		});
	}
}
