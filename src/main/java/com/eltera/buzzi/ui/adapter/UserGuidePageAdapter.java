/*
 * Builds each pager page on demand by inflating a TextView and giving it the text at that
 * position; the strings are read once in the constructor. Pages are added to the container when
 * created and removed when destroyed. The page view itself is the key object the pager keeps.
 */
package com.eltera.buzzi.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltera.buzzi.R;

/**
 * Pages of the app tour in FUserGuideActivity, one for each item of R.array.user_guide_texts (four).
 */
public class UserGuidePageAdapter extends PagerAdapter {

	private LayoutInflater mInflater;
	private String[] mTexts;

	public UserGuidePageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mTexts = context.getResources().getStringArray(R.array.user_guide_texts);
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The layout's root must be a TextView, or this cast fails.
		TextView page = (TextView) mInflater.inflate(R.layout.user_guide_page, container, false);
		page.setText(mTexts[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
