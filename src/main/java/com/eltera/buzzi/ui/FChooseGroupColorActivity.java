/*
 * Shows a fixed list of five colour names and highlights the one passed in KEY_COLOR. A tap moves
 * the highlight. Pressing back returns the highlighted name under KEY_COLOR as RESULT_OK. onCreate
 * has to build the colour list before the adapter, because the adapter reads the list and the
 * incoming colour is looked up by index.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.adapter.ChooseGroupColorAdapter;

import java.util.ArrayList;

public class FChooseGroupColorActivity extends Activity {
	
	private ListView mListView;
	private ArrayList<String> mColorList = new ArrayList<String>();
	private ChooseGroupColorAdapter mListAdapter;
	public static final String KEY_COLOR = "key_color";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_group_color_layout);
		
		setActionBar();
		findViews();
		setColorList();
		setListAdapter();
	}

	private void setActionBar(){
		TextView backTxt = (TextView)findViewById(R.id.backTxt);
		backTxt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result is the colour at the adapter's selected position, so the position
				// must stay within the five entries.
				intent.putExtra(KEY_COLOR, mColorList.get(mListAdapter.getSelectedPosition()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		TextView titleTxt = (TextView)findViewById(R.id.titleTxt);
		titleTxt.setText(R.string.group_color);
		View nextTxt = findViewById(R.id.nextTxt);
		nextTxt.setVisibility(View.GONE);
	}
	
	private void findViews(){
		mListView = (ListView)findViewById(R.id.listview);
	}
	
	/**
	 * The order of these entries sets each colour's row position, which is what indexOf and the
	 * selected position depend on.
	 */
	private void setColorList(){
		mColorList.clear();
		mColorList.add("green");
		mColorList.add("olivine");
		mColorList.add("blue");
		mColorList.add("orange");
		mColorList.add("pink");
	}

	private void setListAdapter(){
		String color = getIntent().getStringExtra(KEY_COLOR);
		// indexOf returns -1 when the extra is missing or the name is not in the list. In that
		// case the adapter keeps its own default selection.
		int position = mColorList.indexOf(color);
		mListAdapter = new ChooseGroupColorAdapter(getApplicationContext(), mColorList);
		if(position!=-1){
			mListAdapter.setSelectedPosition(position);
		}
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mListAdapter.setSelectedPosition(position);
				// Redrawing the list moves the highlight to the row that was tapped.
				mListAdapter.notifyDataSetChanged();
			}
		});
	}
}
