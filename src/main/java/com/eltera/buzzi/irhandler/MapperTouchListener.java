/*
 * Turns a press on a round directional pad view into an IRKey code. It measures the press's offset
 * from the view's centre. A press within 40 pixels of the centre gives OK; anything further out
 * gives UP, RIGHT, DOWN or LEFT according to its angle. The chosen code stays stored until the
 * next press and is read through getActionType.
 */
package com.eltera.buzzi.irhandler;

import android.view.MotionEvent;
import android.view.View;

public class MapperTouchListener implements View.OnTouchListener {
	
	public static final int NONE = -1;
	private int mActionType;
	private boolean isClickMode = true;
		
	public MapperTouchListener(){
		mActionType = NONE;
	}
	
	public void setClickMode(boolean clickMode)
	{
		isClickMode = clickMode;
	}
		
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			mActionType = NONE;
			int h = v.getHeight();
			int w = v.getWidth();
			// The offset is taken from the view's centre, so (0, 0) means the exact middle. Screen
			// y grows downward, so a negative posy means the press is above the centre.
			int posx = (int)( event.getX() - (w/2));
			int posy = (int)( event.getY() - (h/2));
			float distance = (float) Math.sqrt( (Math.pow(posx, 2) + Math.pow(posy,2)) );
			float degree = (float) cal_angle(posx,posy);
			
			// Outside the center circle the touch angle picks a direction, inside it means OK
			if (distance > 40) {
				// Each direction covers a 90-degree sector measured clockwise from the right. For
				// a press 100 pixels straight above the centre, posx = 0 and posy = -100. The
				// angle is atan(-infinity) = -90, plus 360 gives 270, which lands in the 225 to
				// 315 band and selects UP.
				if(degree>=225 && degree<315) onSelectorTop();
				else if(degree>=315 || degree<45) onSelectorRight();
				else if(degree>=45 && degree<135) onSelectorBottom();
				else if(degree>=135 && degree<225) onSelectorLeft();

			} else if (distance<=40){
				onSelectorMid();
			}
		} else if(event.getAction()==MotionEvent.ACTION_UP) {
			onNothing();
		}
		return isClickMode;
	}
	
	public void onSelectorTop(){
		mActionType = IRKey.UP;
	}
	
	public void onSelectorBottom(){
		mActionType = IRKey.DOWN;
	}
	
	public void onSelectorLeft(){
		mActionType = IRKey.LEFT;
	}
	
	public void onSelectorRight(){
		mActionType = IRKey.RIGHT;
	}
	
	public void onSelectorMid(){
		mActionType = IRKey.OK;
	}
	
	public void onNothing(){
	}
	
	public int getActionType(){
		return mActionType;
	}
	
	/**
	 * Returns an angle from 0 up to 360 degrees, clockwise from the positive x axis in screen
	 * coordinates. The quadrant offsets correct atan's -90 to 90 range. For example, x = -50 and y
	 * = 50 gives atan(-1) = -45, plus 180 gives 135, which the caller maps to LEFT.
	 */
	private double cal_angle(float x,float y){
		double degree = 0.0;
		if(x >= 0 && y >= 0)
			degree = Math.toDegrees(Math.atan(y/x));
		else if(x < 0 && y >= 0)
			degree = Math.toDegrees(Math.atan(y/x)) + 180.0;
		else if(x < 0 && y <0)
			degree = Math.toDegrees(Math.atan(y/x)) + 180.0;
		else if(x >= 0 && y < 0)
			degree = Math.toDegrees(Math.atan(y/x)) + 360.0;
		
		return degree;
	}

}
