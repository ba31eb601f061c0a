package com.eltera.buzzi.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used by the layouts for title bar and label texts.
 */
public class FontizeTextView extends TextView {

    public FontizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
