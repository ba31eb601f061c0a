/*
 * Builds widgets in code with fixed sizes and adds each one to a given parent LinearLayout. Each
 * helper returns the widget the caller needs to read or listen to. The width and height constants
 * are passed to LinearLayout.LayoutParams, which takes raw pixels, so the on-screen size changes
 * with screen density.
 */
package com.eltera.buzzi;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UITools {
	
	private static final String TAG = "UITools";

	//dimensions
    public static final int BUTTON_HEIGHT = 70;
    public static final int TEXT_SIZE_BTN = 10;
    public static final int TEXT_SIZE_EDIT = 10;
    public static final int BUTTON_WIDTH_LONG = 600;
    public static final int BUTTON_WIDTH_NORMAL = 400;
    public static final int BUTTON_WIDTH_SHORT = 300;
    public static final int LABEL_HEIGHT = 60;
    public static final int LABEL_WIDTH = 200;
    public static final int EDIT_HEIGHT = 60;
    public static final int EDIT_WIDTH = 400;
    public static final int RESULT_HEIGHT = 60;
    public static final int RESULT_WIDTH = 200;
    public static final int LIST_WIFI_HEIGHT = 300;
    
    
    
    /**
     * Adds a horizontal row holding a label and an edit field to parentView, and returns the
     * field. The linear and label arguments are replaced by new views inside the method, so the
     * caller's variables are not updated; only the returned EditText reaches the caller. A
     * non-null hint is set both as the starting text and as the gray hint, so the field starts
     * filled in and shows the hint again once cleared. With a null hint the field starts empty and
     * has no hint.
     */
    protected static EditText initEditField(LinearLayout linear, TextView label, EditText edit, String text, String hint, LinearLayout parentView, Context context) {
    	
    	Log.d(TAG, "init field...." + text + " with " + hint);
    	
		LinearLayout.LayoutParams lparamsL = new LinearLayout.LayoutParams(LABEL_WIDTH, LABEL_HEIGHT);
        LinearLayout.LayoutParams lparamsE = new LinearLayout.LayoutParams(EDIT_WIDTH, EDIT_HEIGHT);
        
        // add label and entry
        linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        
        parentView.addView(linear);
        
        label = new TextView(context);
        label.setLayoutParams(lparamsL);
        label.setText(text);
        linear.addView(label);
        edit = new EditText(context);
        edit.setLayoutParams(lparamsE);
        edit.setTextSize(UITools.TEXT_SIZE_EDIT);
        if (hint != null) {
        	edit.setText(hint);
        	edit.setHint(hint);
        }
        edit.setHintTextColor(Color.GRAY);
        linear.addView(edit);
        
        
        return edit;
    }
    
    /**
     * Adds a button of the given width and the fixed BUTTON_HEIGHT straight to parentView. The
     * caller must attach its own click listener.
     */
    protected static Button initButton(String name, int size, LinearLayout parentView, Context context) {

    	Log.d(TAG, "init button... text = " + name);
    	LinearLayout.LayoutParams lparamsB = new LinearLayout.LayoutParams(size, UITools.BUTTON_HEIGHT);
        
        Button button = null;
        
        button = new Button(context);
        button.setLayoutParams(lparamsB);
        button.setText(name);
        button.setTextSize(UITools.TEXT_SIZE_BTN);
        parentView.addView(button);
        
        return button;
        
    }
    
    /**
     * The label is created by the caller and placed to the right of the button in a new horizontal
     * row, with its text reset to "(no result)". It must not already have a parent, because
     * addView does not accept a view that already has one.
     */
    protected static Button initButtonWithResult(String name, TextView label, int size, LinearLayout parentView, Context context) {

    	Log.d(TAG, "init button with result, button = " + name);
    	LinearLayout.LayoutParams lparamsB = new LinearLayout.LayoutParams(size, UITools.BUTTON_HEIGHT);
        LinearLayout.LayoutParams lparamsL = new LinearLayout.LayoutParams(RESULT_WIDTH, RESULT_HEIGHT);
        
        
        LinearLayout linear;
        Button button = null;
        
        linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        
        button = new Button(context);
        button.setText(name);
        button.setTextSize(UITools.TEXT_SIZE_BTN);
        button.setLayoutParams(lparamsB);
        
        label.setLayoutParams(lparamsL);
        label.setText("(no result)");
        
        linear.addView(button);
        linear.addView(label);
        // The row is attached only after both children are added, so the parent gets it fully
        // built.
        parentView.addView(linear);
        
        return button;
        
    }
    
    /**
     * The height is fixed at 120 pixels; only the width comes from the size argument.
     */
    protected static TextView initResultText(int size, LinearLayout parentView, Context context) {
        TextView text = new TextView(context);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(size, 120);
        text.setLayoutParams(lparam);
        text.setTextSize(UITools.TEXT_SIZE_BTN);
        parentView.addView(text);
        return text;
    }
}
