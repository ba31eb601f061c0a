/*
 * Shows a two-page tour guide in a ViewPager with a circle indicator below it. Both pages are
 * TourGuideFragment instances built once in onCreate with page codes 0 and 1, and the inner
 * adapter serves them from mFragment by position.
 */
package com.eltera.buzzi.addbuzzi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltera.buzzi.R;
import com.eltera.buzzi.ui.TourGuideFragment;
import com.eltera.utils.GAFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class AddBuzziUserGuide extends GAFragment
{
    private final String TAG = this.getClass().getSimpleName();
    public final static int CONTROL_PAGE_1 = 0;
    public final static int CONTROL_PAGE_2 = 1;
    private static final int FRAGMENT_COUNT = 2;

    private Fragment[] mFragment = new Fragment[FRAGMENT_COUNT];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initFragment();
    }

    private void initFragment()
    {
        mFragment[0] = TourGuideFragment.newInstance(CONTROL_PAGE_1);
        mFragment[1] = TourGuideFragment.newInstance(CONTROL_PAGE_2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.tour_guide_control_fragment_layout, container, false);
        ViewPager mViewPager = (ViewPager) root.findViewById(R.id.vpTourGuide);
        // The child fragment manager is used because the pages live inside this fragment's view
        // rather than directly in the activity.
        TourGuideAdapter mAdapter = new TourGuideAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mAdapter);

        //indicator for viewpager
        CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) root.findViewById(R.id.indicator);
        // Bound after setAdapter because the indicator needs a pager that already has an adapter.
        mCirclePageIndicator.setViewPager(mViewPager);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    public class TourGuideAdapter extends FragmentPagerAdapter
    {
        public TourGuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return mFragment.length;
        }

        @Override
        public Fragment getItem(int pos)
        {
            // Returns the prebuilt instance for positions 0 and 1; FragmentPagerAdapter calls this
            // only when the page is not already held by the fragment manager.
            return mFragment[pos];
        }
    }
}
