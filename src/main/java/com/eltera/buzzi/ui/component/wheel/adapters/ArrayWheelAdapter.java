package com.eltera.buzzi.ui.component.wheel.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T[] items;
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        
        this.items = items;
    }
    /**
     * Items are kept by reference, so later changes to the array show on the wheel. The text size
     * is fixed at 20.
     */
    public ArrayWheelAdapter(Context context, T[] items, int tvColor) {
        super(context);
        
        setTextColor(tvColor);
        setTextSize(20);
        this.items = items;
    }
    @Override
    public CharSequence getItemText(int index) {
        // Returns null for an index outside the array instead of throwing.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as they are so any styling survives; others go
            // through toString().
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
