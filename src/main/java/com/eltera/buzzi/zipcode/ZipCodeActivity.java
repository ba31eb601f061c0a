package com.eltera.buzzi.zipcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.FHomeActivity;
import com.eltera.buzzi.ui.component.FontizeTextView;
import com.eltera.cloud.TLVCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * description: type a zip code and pick the place from the list shipped with the app
 * (assets/zipcodes.csv). Done asks for the sun forecast of that place and returns its city to
 * FHomeActivity as CITY_BY_ZIP.
 */
public class ZipCodeActivity extends Activity {
	private final String TAG = getClass().getSimpleName();
	private static final String ZIP_CODE_FILE = "zipcodes.csv";

	private List<ZipCode> mZipCodes = new ArrayList<>();
	private ListZipResultAdapter mAdapter;
	private ZipCode mSelectedZipCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zip_code_layout);

		FontizeTextView titleTxt = (FontizeTextView) findViewById(R.id.titleTxt);
		FontizeTextView backTxt = (FontizeTextView) findViewById(R.id.backTxt);
		FontizeTextView nextTxt = (FontizeTextView) findViewById(R.id.nextTxt);
		titleTxt.setText(R.string.zip_code_title);
		backTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nextTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until a place is checked.
				if (mSelectedZipCode != null) {
					selectZipCode(mSelectedZipCode);
				}
			}
		});

		loadZipCodes();

		mAdapter = new ListZipResultAdapter(this, new ArrayList<ZipCode>());
		ListView lvZipResult = (ListView) findViewById(R.id.lvZipResult);
		lvZipResult.setAdapter(mAdapter);
		lvZipResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedZipCode = (ZipCode) mAdapter.getItem(position);
				mAdapter.updateCheckState(position);
				mAdapter.notifyDataSetChanged();
			}
		});

		EditText etZipCode = (EditText) findViewById(R.id.etZipCode);
		etZipCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showResults(s.toString().trim());
			}
		});
	}

	/**
	 * Lists the places whose zip code starts with the typed digits; nothing is listed while the
	 * field is empty. A new list clears the checked place.
	 */
	private void showResults(String typed) {
		List<ZipCode> results = new ArrayList<>();
		if (typed.length() > 0) {
			for (ZipCode zipCode : mZipCodes) {
				if (zipCode.getZipCode().startsWith(typed)) {
					results.add(zipCode);
				}
			}
		}
		Log.d(TAG, "zip " + typed + ": " + results.size() + " places");
		mSelectedZipCode = null;
		mAdapter.updateData(results);
		mAdapter.notifyDataSetChanged();
	}

	private void selectZipCode(ZipCode zipCode) {
		Log.d(TAG, "selected " + zipCode.getZipCode() + " " + zipCode.getCity());
		// The forecast comes back to the home screen as a GetSunForecastEvent.
		TLVCommand.getInstance().getSunForecastByZip(zipCode.getCity(), zipCode.getZipCode(), zipCode.getTimeZone());
		Intent data = new Intent();
		data.putExtra(FHomeActivity.CITY_BY_ZIP, zipCode.getCity());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Reads the lines "zip,city,state,time zone" after the header line.
	 */
	private void loadZipCodes() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(ZIP_CODE_FILE), "UTF-8"));
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				if (fields.length == 4) {
					mZipCodes.add(new ZipCode(fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim()));
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + ZIP_CODE_FILE + ": " + e);
		}
	}
}
