/*
 * Stand-in for FancyCoverFlowAdapter of the FancyCoverFlow library (at.technikum.mti.fancycoverflow),
 * which is not served by a Maven registry. Written from the project's callers: the adapter of a
 * FancyCoverFlow, whose subclasses build their items in getCoverFlowItem.
 */
package at.technikum.mti.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	/**
	 * Hands the item built by getCoverFlowItem to the cover flow.
	 */
	@Override
	public final View getView(int position, View reusableView, ViewGroup parent) {
		return getCoverFlowItem(position, reusableView, parent);
	}

	/**
	 * Builds the view of one item; reusableView is an earlier item view to fill again, or null.
	 */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
