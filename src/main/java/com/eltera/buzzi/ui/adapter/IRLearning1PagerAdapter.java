/*
 * Supplies the six steps of the IR learning flow to a ViewPager: getItem builds a fresh fragment
 * for each index from 0 to 5, and getCount fixes the page total at six.
 */
package com.eltera.buzzi.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltera.buzzi.addir.IRAddLearning1Fragment;
import com.eltera.buzzi.addir.IRAddLearning2Fragment;
import com.eltera.buzzi.addir.IRAddLearning3Fragment;
import com.eltera.buzzi.addir.IRAddLearning4Fragment;
import com.eltera.buzzi.addir.IRAddLearning5Fragment;
import com.eltera.buzzi.addir.IRAddLearning6Fragment;

public class IRLearning1PagerAdapter extends FragmentPagerAdapter{
	/**
	 * Must match the number of cases in getItem; a larger count would show the first step for
	 * every extra page.
	 */
	final int PAGE_COUNT = 6;
	
	
	public IRLearning1PagerAdapter(FragmentManager fm) {
        super(fm);
    }
	
	@Override
	public Fragment getItem(int index) {
		
		Fragment mFragment;
		
		// FragmentPagerAdapter calls this only when it holds no fragment for the position, so a
		// new instance is created each time.
		switch(index){
		case 0:{
			mFragment = new IRAddLearning1Fragment();
			break;
		}
		case 1:{
			mFragment = new IRAddLearning2Fragment();
			break;
		}
		case 2:{
			mFragment = new IRAddLearning3Fragment();
			break;
		}
		case 3:{
			mFragment = new IRAddLearning4Fragment();
			break;
		}
		case 4:{
			mFragment = new IRAddLearning5Fragment();
			break;
		}
		case 5:{
			mFragment = new IRAddLearning6Fragment();
			break;
		}
		default:
			// Reached only for an index outside 0 to 5.
			mFragment = new IRAddLearning1Fragment();
		}
		
		return mFragment;
	}
	
	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

}
