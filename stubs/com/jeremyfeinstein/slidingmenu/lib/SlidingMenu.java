/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), which is not
 * served by Maven Central. A small working replacement written from its callers (FHomeActivity): the
 * above (content) view covers the behind (menu) view; showing the menu moves the above view to the
 * right so that the menu shows, leaving behindOffset pixels of the above view at the right edge.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	/**
	 * Above: a swipe to the right that starts in a margin at the left edge shows the menu. Behind: a
	 * swipe to the left or a tap on the part of the content still showing shows the content again.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Touches never slide the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private View mAbove;
	private View mBehind;
	private boolean mMenuShowing = false;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mTouchModeBehind = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private int mShadowWidth = 0;
	private int mBehindOffset = 0;
	private int mAboveOffset = 0;
	private final int mMarginWidth;
	private final int mTouchSlop;
	private float mDownX;
	private boolean mTracking = false;

	public SlidingMenu(Context context) {
		super(context);
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(mAbove);
	}

	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		// The menu lies under the content.
		addView(mBehind, 0);
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setTouchModeBehind(int mode) {
		mTouchModeBehind = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setBehindOffset(int pixels) {
		mBehindOffset = pixels;
		requestLayout();
	}

	public void setAboveOffset(int pixels) {
		mAboveOffset = pixels;
		requestLayout();
	}


	/** Shows the menu when the content is showing, and the content when the menu is. */
	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		if (mBehind != null) {
			mBehind.setVisibility(showing ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	private int behindWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mAbove != null) {
			mAbove.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mAboveOffset), MeasureSpec.EXACTLY), h);
		}
		if (mBehind != null) {
			mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mBehind != null) {
			mBehind.layout(0, 0, mBehind.getMeasuredWidth(), height);
		}
		if (mAbove != null) {
			int left = mMenuShowing ? Math.max(0, width - mBehindOffset) : mAboveOffset;
			mAbove.layout(left, 0, left + mAbove.getMeasuredWidth(), height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow lies on the menu, along the left edge of the content.
		if (mMenuShowing && mShadow != null && mShadowWidth > 0 && mAbove != null) {
			int left = mAbove.getLeft();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mTracking = startsSlide(mDownX);
			return false;
		}
		// A slide is taken over once it has moved past the touch slop; a tap on the content
		// still showing beside the menu closes the menu.
		if (mTracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		}
		if (mTracking && mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			setMenuShowing(false);
			mTracking = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mTracking = startsSlide(mDownX);
				return mTracking;
			case MotionEvent.ACTION_UP:
				if (mTracking) {
					float dx = ev.getX() - mDownX;
					if (!mMenuShowing && dx > mTouchSlop) {
						setMenuShowing(true);
					} else if (mMenuShowing && (dx < -mTouchSlop || Math.abs(dx) <= mTouchSlop)) {
						setMenuShowing(false);
					}
				}
				mTracking = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				return true;
			default:
				return mTracking;
		}
	}

	private boolean startsSlide(float x) {
		if (mMenuShowing) {
			// Touches on the menu itself go to the menu.
			if (x < behindWidth()) {
				return false;
			}
			return mTouchModeBehind != TOUCHMODE_NONE;
		}
		return mTouchModeAbove == TOUCHMODE_MARGIN && x < mAboveOffset + mMarginWidth;
	}
}
