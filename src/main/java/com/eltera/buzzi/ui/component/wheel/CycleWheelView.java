package com.eltera.buzzi.ui.component.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.eltera.buzzi.ui.component.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text labels. The selected label sits in a band of the selected solid colour; the
 * other rows fade by the alpha gradual for each row of distance from it.
 */
public class CycleWheelView extends WheelView {

    private List<String> labels = new ArrayList<String>();
    private int labelColor = AbstractWheelTextAdapter.DEFAULT_TEXT_COLOR;
    private int labelSelectColor = AbstractWheelTextAdapter.DEFAULT_TEXT_COLOR;
    private boolean itemColor = false;
    private float alphaGradual = 0.7f;
    private final Paint selectedPaint = new Paint();

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No band until setSolid gives its colour.
        selectedPaint.setColor(0);
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
        setViewAdapter(new AbstractWheelTextAdapter(getContext()) {
            @Override
            public int getItemsCount() {
                return CycleWheelView.this.labels.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return CycleWheelView.this.labels.get(index);
            }
        });
    }

    /**
     * @param wheelSize the number of rows shown: odd, at least 3, so one row is the middle
     */
    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of at least 3");
        }
        setVisibleItems(wheelSize);
    }

    public void setCycleEnable(boolean enable) {
        setCyclic(enable);
    }

    /**
     * Selects the label at position; the position wraps around, so -1 is the last label.
     */
    @Override
    public void setSelection(int position) {
        int count = labels.size();
        if (count > 0) {
            setCurrentItem(((position % count) + count) % count);
        }
    }

    public int getSelection() {
        return getCurrentItem();
    }

    /**
     * @param alphaGradual the alpha of the rows next to the selected one, 0..1
     */
    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        invalidate();
    }

    /**
     * @param unselectedColor the wheel's background colour
     * @param selectedColor the colour of the band behind the selected label
     */
    public void setSolid(int unselectedColor, int selectedColor) {
        setBackgroundColor(unselectedColor);
        selectedPaint.setColor(selectedColor);
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        invalidate();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        this.labelSelectColor = labelSelectColor;
        invalidate();
    }

    /**
     * @param itemColor true to draw the selected label in the select colour, false to draw every
     *                  label in the label colour
     */
    public void setItmeColor(boolean itemColor) {
        this.itemColor = itemColor;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            int rowHeight = getChildAt(0).getHeight();
            int middle = getHeight() / 2;
            if (rowHeight > 0) {
                canvas.drawRect(0, middle - rowHeight / 2, getWidth(), middle - rowHeight / 2 + rowHeight, selectedPaint);
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int rows = Math.round(Math.abs((child.getTop() + child.getBottom()) / 2f - middle) / rowHeight);
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(rows == 0 && itemColor ? labelSelectColor : labelColor);
                    }
                    child.setAlpha((float) Math.pow(alphaGradual, rows));
                }
            }
        }
        super.dispatchDraw(canvas);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }
}
