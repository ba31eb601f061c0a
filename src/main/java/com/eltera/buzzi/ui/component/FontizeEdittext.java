package com.eltera.buzzi.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText used by the layouts for input fields.
 */
public class FontizeEdittext extends EditText {

    public FontizeEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
