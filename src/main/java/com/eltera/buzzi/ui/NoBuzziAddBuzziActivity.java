/*
 * Shown when there is no device. Its single button starts the add-device flow with
 * "isNeedIntentFHomeActivity" set to true. The back key is ignored, so the user cannot leave this
 * screen by going back.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.addbuzzi.AddBuzzi;

public class NoBuzziAddBuzziActivity extends Activity { 
	private ImageView ivSofa;
	private Button btnAddBuzzi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_buzzi_add_buzzi_layout);

		// The sofa image is looked up here, and nothing else is done with it.
		ivSofa = (ImageView) findViewById(R.id.ivSofa);
		
		btnAddBuzzi = (Button) findViewById(R.id.btnAddBuzzi);
		btnAddBuzzi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(NoBuzziAddBuzziActivity.this, AddBuzzi.class);
				i.putExtra("isNeedIntentFHomeActivity", true);
				startActivity(i);
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
    @Override
    public void onBackPressed() {
    }
}
