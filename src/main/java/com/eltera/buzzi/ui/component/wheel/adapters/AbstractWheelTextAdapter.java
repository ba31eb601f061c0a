package com.eltera.buzzi.ui.component.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centred text lines; subclasses give the count and the text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Default text colour, dark grey. */
    public static final int DEFAULT_TEXT_COLOR = 0xFF212121;
    /** Default text size in sp. */
    public static final int DEFAULT_TEXT_SIZE = 24;

    private final Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private final DataSetObservable observers = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * @param textSize the text size in sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * @return the text of the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        view.setText(null);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    /** Reuses the cached view when it is a TextView; colour and size are applied every time. */
    private TextView getTextView(View cachedView) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return view;
    }
}
