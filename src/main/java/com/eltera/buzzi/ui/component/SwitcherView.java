/*
 * A toggle built from a FrameLayout holding one ImageView that shows either the open or the closed
 * drawable, with each click flipping the state. The starting state comes from the SwitchView
 * styled attribute at index 0, and the layout editor preview always starts open. setState is the
 * single place that changes both the drawable and the flag.
 */
package com.eltera.buzzi.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltera.buzzi.R;

public class SwitcherView extends FrameLayout {

    private boolean state = false;

    private ImageView content;

    public SwitcherView(Context context) {
        this(context, null);
    }

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutParams param = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Fills the frame and only shrinks the drawable to fit, never enlarging it.
        content = new ImageView(getContext());
        content.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setState(!state);
            }
        });

        addView(content, param);

        // In the layout editor no attributes are read; the preview shows the open image.
        if (isInEditMode()) {
            setState(true);
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SwitchView);

            if (a.length() > 0) {

                // Stays -1 unless the attribute at index 0 is present.
                int state = -1;
                for (int i = 0; i < a.length(); i++) {
                    int attr = a.getIndex(i);

                    // index of the state attribute within SwitchView
                    if (attr == 0) {
                        state = a.getInt(attr, -1);
                    }
                }

                // 0 starts open; 1 and any other value, including -1 when unset, start closed.
                switch (state) {
                    case 0:
                        setState(true);
                        break;
                    case 1:
                        setState(false);
                        break;
                    default:
                        setState(false);
                }
            } else {
                setState(false);
            }
            // The TypedArray goes back to the system pool and must not be read after this.
            a.recycle();
        }
    }

    public boolean getState() {
        return state;
    }

    /**
     * Drawable and flag change together; no listener is told, so callers read getState.
     */
    public void setState(boolean open) {
        content.setImageResource(open ? R.drawable.btn_open : R.drawable.btn_close);
        state = open;
    }
}
