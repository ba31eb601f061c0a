/*
 * Records whether a press landed in the upper or lower half of a view, as TOP or BOTTOM. Callers
 * then read that result through getActionType.
 */
package com.eltera.buzzi.irhandler;

import android.view.MotionEvent;
import android.view.View;

public class MapperTopBottomTouchListener implements View.OnTouchListener {
	
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int NONE = -1;
	private int mActionType;
	private boolean isClickMode = true;
		
	public MapperTopBottomTouchListener(){
		mActionType = NONE;
	}
	
	public void setClickMode(boolean clickMode)
	{
		isClickMode = clickMode;
	}

	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			mActionType = NONE;
			
			int touch_y = (int)event.getY();
			int layout_height = v.getHeight();

			// The view height is halved with integer division. A press exactly on that midline,
			// for example y = 50 in a 100-pixel view, matches neither branch, so the type stays
			// NONE.
			if(touch_y > (layout_height/2))	onSelectorBottom();
			else if(touch_y < (layout_height/2)) onSelectorTop();           
		} else if(event.getAction()==MotionEvent.ACTION_UP) {
			onNothing();
		}
		// Returns true in click mode, which consumes the event. With click mode false the touch
		// passes on to other handlers.
		return isClickMode;
	}
	
	public void onSelectorTop(){
		mActionType = TOP;
	}
	
	public void onSelectorBottom(){
		mActionType = BOTTOM;
	}
	
	public void onNothing(){
	}
	
	public int getActionType(){
		return mActionType;
	}

}
