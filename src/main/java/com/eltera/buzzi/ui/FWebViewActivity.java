/*
 * Opens a web page whose address comes from the "URL" extra and whose header shows the "title"
 * extra. Links followed inside the page stay in this WebView because a plain WebViewClient is set.
 * The page can be zoomed and is fitted to the screen width. The left header image acts as back and
 * the right one is hidden.
 */
package com.eltera.buzzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.component.FontizeTextView;

/**
 * description: UI of webview showing the URL and title passed in the intent.
 *
 */
public class FWebViewActivity extends Activity {

	static public final String XLARGE_TEXT_SIZE = "xlarge_text_size";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_layout);

		WebView wView = (WebView) findViewById(R.id.webview);

		wView.loadUrl(getIntent().getStringExtra("URL"));
		wView.setWebViewClient(new WebViewClient());

		WebSettings ws = wView.getSettings();
		ws.setBuiltInZoomControls(true); // enable webview zoom
		// Overview mode together with a wide viewport zooms the page out so its full width fits on
		// first load.
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);

		ImageView mImg_left = (ImageView) findViewById(R.id.btn_left);
		ImageView mImg_right = (ImageView) findViewById(R.id.btn_right);
		FontizeTextView mText_title = (FontizeTextView) findViewById(R.id.title);

		mImg_left.setImageResource(R.drawable.btn_selector_back);
		mImg_right.setVisibility(View.INVISIBLE);
		
		mText_title.setText(getIntent().getStringExtra("title"));
		// Only a "textSize" extra that matches XLARGE_TEXT_SIZE exactly enlarges the title; a
		// missing or different value keeps the size from the layout.
		if(getIntent().getStringExtra("textSize") != null && getIntent().getStringExtra("textSize").matches(XLARGE_TEXT_SIZE)){
			// The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
			// second time.
			mText_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.xlarge_text_size));
		}
		
		mImg_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
}
