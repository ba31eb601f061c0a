package com.eltera.buzzi.ui.component.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * Gets the wheel view item on concrete position
     * @param index the item index
     * @param cachedView the cached view
     * @param parent the parent view group
     * @return the view item
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * Gets the items count
     * @return the count of items
     */
    int getItemsCount();
    
    /**
     * Gets the empty (placeholder) view.
     * @param cachedView the cached view
     * @param parent the parent view group
     * @return the empty view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Registers a data set observer
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregisters a data set observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
