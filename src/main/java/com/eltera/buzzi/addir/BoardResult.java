/*
 * Lays out remote-control key images on a grid of 4 columns by 6 rows and runs two modes:
 * learning, where a long press starts a learning fade for one key, and presentation, where taps
 * are forwarded as key presses. drawGrid stores the wrapper list and resets the draw counter, so
 * the next onDraw, which knows the cell size, builds one ImageView per wrapper through drawView
 * and records it in mAnimationViewMap by cell; updateDraw later asks onDraw to only recolour those
 * views. In learning mode the caller ends a fade through clearAnimation, and the animation end
 * handler reports STATUS_COMPLETE or STATUS_FAIL to OnLearning. The VOL_UP, CH_UP and OK views
 * carry touch listeners that store which part was touched in mTouchType, which selects the sub-key
 * that a long press or tap acts on. setIRHandler must be called before drawing, because drawView
 * and the recolour pass call into it.
 */
package com.eltera.buzzi.addir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltera.buzzi.R;
import com.eltera.buzzi.irhandler.IRHandler;
import com.eltera.buzzi.irhandler.IRKey;
import com.eltera.buzzi.irhandler.MapperTopBottomTouchListener;
import com.eltera.buzzi.irhandler.MapperTouchListener;

import java.util.HashMap;
import java.util.List;

public class BoardResult extends RelativeLayout {
	/**
	 * Column count; onDraw divides the width by it, so a 480-pixel-wide board gives 120-pixel
	 * columns.
	 */
	private static final int M = 4;
	/**
	 * Row count; onDraw divides the height by it, so a 720-pixel-high board gives 120-pixel rows.
	 */
	private static final int N = 6;

	private String TAG = getClass().getSimpleName();
	/**
	 * Status codes passed to OnLearning.suscess when a learning animation ends.
	 */
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_COMPLETE = 2;

	private Context mContext;
	private int cellHeight;
	private int cellWidth;
	/**
	 * Wrappers to lay out, set by drawGrid; the touch handlers also search this list for sibling
	 * keys that share a cell.
	 */
	public List<ControllWapper> controllWappers;
	/**
	 * Draw-pass counter: onDraw rebuilds the children at 0, only recolours at 1, and does nothing
	 * at higher values; it is incremented on every draw, so a rebuild is followed by one recolour
	 * pass on the next draw.
	 */
	private int first = 0;
	/**
	 * Last action type reported by a touch listener; for the top/bottom keys 1 selects the lower
	 * key, and for OK it is compared with the IRKey direction ids.
	 */
	private int mTouchType;
	/**
	 * True shows only fully learned keys and forwards taps; false is learning mode.
	 */
	private boolean presentation = false;
	/**
	 * Cleared when a fade starts and set by clearAnimation, so only a result recorded during the
	 * animation counts when it ends.
	 */
	private boolean isSuccess;
	private OnEventListener mEventListener;
	private IRHandler mIRHandler;
	private HashMap<Cell, View> mAnimationViewMap = new HashMap<Cell, View>();
	/**
	 * True from a long press until its animation ends; while set, new long presses and touch-type
	 * or image changes are ignored.
	 */
	private boolean isInLearning;
	private OnLearning mLearning;

	public BoardResult(Context context) {
		super(context);
		mContext = context;
	}

	public BoardResult(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Enables or disables each child view, then requests a layout so the change is applied.
	 */
	public void setBoardEnable(boolean condition) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setEnabled(condition);
		}

		requestLayout();
	}

	public boolean isPresentation() {
		return presentation;
	}

	public void setPresentation(boolean presentation) {
		this.presentation = presentation;
	}

	public void setOnLearning(OnLearning learning) {
		mLearning = learning;
	}

	/**
	 * Stores the result before clearing the animation, so the end handler can read it; a cell with
	 * no view makes get return null, and the resulting exception is only logged.
	 */
	public void clearAnimation(boolean success, Cell cell) {
		try {
			isSuccess = success;
			mAnimationViewMap.get(cell).clearAnimation();
		} catch (Exception e) {
			Log.e(TAG, "cancelAnimation e:" + e);
		}
	}

	/**
	 * Does nothing before the first build pass (first is 0), since a full rebuild is still
	 * pending; otherwise it forces a recolour-only pass.
	 */
	public void updateDraw() {
		if (first > 0) {
			first = 1;
			invalidate();
		}
	}

	/**
	 * Receives the wrapper of a key tapped in presentation mode.
	 */
	public interface OnEventListener {
		public void onClickListener(ControllWapper controllWapper);
	}

	public void setOnEventListener(OnEventListener listener) {
		mEventListener = listener;
	}

	public void setIRHandler(IRHandler handler) {
		mIRHandler = handler;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cell size is recomputed from the current view size on every draw, and drawView places
		// children with it.
		int width = getWidth();
		int height = getHeight();
		cellWidth = width / M;
		cellHeight = height / N;

		// Build pass: removes old children, then creates one view per wrapper; a null list leaves
		// the board empty.
		if (first == 0) {
			int count = getChildCount();
			View v;
			for (int i = 0; i < count; i++) {
				v = getChildAt(i);
				if (v != null) {
					((ViewManager) v.getParent()).removeView(getChildAt(i));
				}
			}

			if (controllWappers != null) {
				for (int i = 0; i < controllWappers.size(); i++) {
					final ControllWapper controllWapper = controllWappers
							.get(i);
					drawView(controllWapper);
				}
			}
		} else if (first == 1) {
			// Recolour pass: each view found for a wrapper's cell is reset to transparent; in
			// learning mode it is greyed unless isAllMutliKeySuccess returns true for that
			// wrapper.
			Log.d(TAG, "Redraw controller wrapper status!!");
			for (int i = 0; (controllWappers != null && i < controllWappers
					.size()); i++) {
				if (controllWappers != null && controllWappers.get(i) != null
						&& controllWappers.get(i).getCell() != null) {
					ImageView view = (ImageView) mAnimationViewMap
							.get(controllWappers.get(i).getCell());
					// Wrappers with no view under their cell are only logged.
					if (view == null) {
						Log.d(TAG,
								"Redraw controller wrapper view=null at:"
										+ controllWappers.get(i).getKeyId());
					} else {
						view.setColorFilter(mContext.getResources().getColor(
								android.R.color.transparent));
						if (!isPresentation()) {
							Log.d(TAG,
									"key:" + controllWappers.get(i).getKeyId()
											+ ", code:"
											+ controllWappers.get(i).getKeyCode());
							if (mIRHandler
									.isAllMutliKeySuccess(controllWappers,
											controllWappers.get(i),
											controllWappers.get(i).getKeyId())) {
								view.setColorFilter(mContext.getResources()
										.getColor(android.R.color.transparent));
							} else {
								view.setColorFilter(mContext.getResources()
										.getColor(R.color.gray));
							}
						}
					}
				}
			}
		}
		// For example, 0 becomes 1 after a build, so the next draw runs the recolour pass and then
		// leaves the counter at 2.
		first++;
	}

	/**
	 * Views are not created here because the cell size is known only in onDraw; resetting first to
	 * 0 makes the invalidated draw rebuild them.
	 */
	public void drawGrid(List<ControllWapper> controllWappers) {
		first = 0;
		this.controllWappers = controllWappers;
		removeAllViews();
		invalidate();
	}

	private void drawView(final ControllWapper controllWapper) {
		final int keyId = controllWapper.getKeyId();
		// These keys get no view of their own; the VOL_UP, CH_UP and OK views reach them through
		// the touched position.
		if (keyId == IRKey.VOL_DOWN || keyId == IRKey.CH_DOWN
				|| keyId == IRKey.UP || keyId == IRKey.DOWN
				|| keyId == IRKey.LEFT || keyId == IRKey.RIGHT) {
			return;
		}

		// In presentation mode a key whose multi-key set is not complete is left off the board.
		if (isPresentation()
				&& !mIRHandler.isAllMutliKeySuccess(controllWappers,
						controllWapper, controllWapper.getKeyId())) {
			Log.d(TAG, "Hidded=> not set finished:" + controllWapper.getKeyId());
			return;
		}

		final Cell cell = controllWapper.getCell();
		// For example, with 120-pixel cells, getJ() of 2 gives left 240 and getI() of 1 gives top
		// 120.
		int left = cellWidth * cell.getJ();
		int top = cellHeight * cell.getI();
		int right = 0;
		int bottom = 0;
		// Size 2 spans 2 by 2 cells, 1 spans 1 wide by 2 high, and 0 spans a single cell; any
		// other value leaves a 0-by-0 view.
		int size = controllWapper.getSize();
		if (2 == size) {
			right = cellWidth * 2;
			bottom = cellHeight * 2;
		} else if (1 == size) {
			right = cellWidth;
			bottom = cellHeight * 2;
		} else if (0 == size) {
			right = cellWidth;
			bottom = cellHeight * 1;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				right, bottom);
		params.setMargins(left, top, 0, 0);
		final ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(params);
		// Presentation shows the resource image; the composite keys get no click listener because
		// their touch listener dispatches the touched sub-key.
		if (isPresentation()) {
			imageView.setColorFilter(mContext.getResources().getColor(
					android.R.color.transparent));
			imageView.setImageResource(controllWapper.getDrawableId());

			if (keyId != IRKey.VOL_UP && keyId != IRKey.CH_UP
					&& keyId != IRKey.OK) {
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mEventListener != null) {
							mEventListener.onClickListener(controllWapper);
						}
					}
				});
			}
		} else {
			// Learning mode shows the learned bitmap greyed, and a long press runs the fade
			// animation.
			imageView.setImageBitmap(controllWapper.getBitmap());
			imageView.setColorFilter(mContext.getResources().getColor(
					R.color.gray));
			final Animation fadeInAnimation = AnimationUtils.loadAnimation(
					mContext, R.anim.tween);
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isSuccess = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// isInLearning must be cleared before updateTouchType, which otherwise ignores
					// the call and would keep the pressed image.
					animation.cancel();
					isInLearning = false;

					int drwableId = -1;
					if (keyId == IRKey.CH_UP) {
						drwableId = R.drawable.btn_ch_n;
					} else if (keyId == IRKey.VOL_UP) {
						drwableId = R.drawable.btn_vol_n;
					} else if (keyId == IRKey.OK) {
						drwableId = R.drawable.btn_dpad_n;
					}

					// -1 means a single key, whose image is left as it is.
					if (drwableId > 0) {
						updateTouchType(mTouchType, imageView, drwableId);
					}

					imageView.setColorFilter(mContext.getResources()
							.getColor(android.R.color.transparent));
					// The current image is saved back into the wrapper so a later rebuild shows
					// it.
					Bitmap b = ((BitmapDrawable) imageView.getDrawable())
							.getBitmap();
					controllWapper.setBitmap(b);

					// On success a key whose multi-key set is still incomplete goes back to grey;
					// on failure it turns red.
					if (isSuccess) {
						mLearning.suscess(STATUS_COMPLETE);
						if (!mIRHandler.isAllMutliKeySuccess(controllWappers,
								controllWapper, controllWapper.getKeyId())) {
							imageView.setColorFilter(mContext.getResources()
									.getColor(R.color.gray));
						}
					} else {
						imageView.setColorFilter(mContext.getResources()
								.getColor(R.color.red));
						mLearning.suscess(STATUS_FAIL);
					}
				}
			});
			imageView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isInLearning) {
						// Starts with the pressed key; for composite keys the last touch type
						// switches to the sub-key stored under the same cell.
						ControllWapper wrapper = controllWapper;
						if (keyId == IRKey.VOL_UP) {
							Log.d(TAG, "OnLongClickListener View mTouchType at:"
									+ mTouchType);
							// touch type 1: the lower half was pressed
							if (mTouchType == 1) {
								wrapper = mIRHandler.getControllWapper(
										controllWappers, controllWapper
												.getCell(), IRKey.VOL_DOWN);
							}
						} else if (keyId == IRKey.CH_UP) {
							if (mTouchType == 1) {
								wrapper = mIRHandler.getControllWapper(
										controllWappers, controllWapper
												.getCell(), IRKey.CH_DOWN);
							}
						} else if (keyId == IRKey.OK) {
							if (mTouchType == IRKey.UP
									|| mTouchType == IRKey.DOWN
									|| mTouchType == IRKey.LEFT
									|| mTouchType == IRKey.RIGHT) {
								wrapper = mIRHandler.getControllWapper(
										controllWappers, controllWapper
												.getCell(), mTouchType);
							}
						}

						// The long press is consumed, and further long presses are blocked until
						// the animation ends.
						v.startAnimation(fadeInAnimation);
						mLearning.onLongClickListener(wrapper);
						isInLearning = true;
					}
					return true;
				}

			});
		}

		// Composite keys get touch listeners in both modes; setClickMode receives the current
		// mode.
		if (keyId == IRKey.VOL_UP || keyId == IRKey.CH_UP) {
			imageView.setOnTouchListener(new TopBottomTouchListener(imageView,
					keyId, controllWapper));
		} else if (keyId == IRKey.OK) {
			imageView.setOnTouchListener(new DpadTouchListener(imageView,
					controllWapper));
		}
		// Registered by cell so clearAnimation and the recolour pass can find the view.
		mAnimationViewMap.put(cell, imageView);
		addView(imageView);

	}

	/**
	 * Ignored while learning, so the touch type and image stay fixed until the animation ends.
	 */
	private void updateTouchType(int type, View view, int id) {
		if (!isInLearning) {
			mTouchType = type;
			((ImageView) view).setImageResource(id);
		}
	}

	public interface OnLearning {
		public void onLongClickListener(ControllWapper controllWapper);

		public void suscess(int stauts);
	}

	/**
	 * MapperTouchListener chooses which callback runs; each one stores getActionType() as the
	 * touch type and shows the matching pressed D-pad image.
	 */
	private class DpadTouchListener extends MapperTouchListener {

		private ImageView view;
		private ControllWapper wrapper;

		public DpadTouchListener(View v, ControllWapper wrapper) {
			view = (ImageView) v;
			this.wrapper = wrapper;
			setClickMode(isPresentation());
		}

		@Override
		public void onNothing() {
			super.onNothing();
			if (!isInLearning) {
				updateTouchType(getActionType(), view, R.drawable.btn_dpad_n);
			}
			Log.d(TAG, "onClick View dpad at:" + getActionType());
			// In presentation mode it looks up the wrapper for this cell and the stored direction,
			// and sends that wrapper as the tapped key.
			if (isPresentation()) {
				wrapper = mIRHandler.getControllWapper(controllWappers,
						wrapper.getCell(), mTouchType);
				mEventListener.onClickListener(wrapper);
			}
		}

		@Override
		public void onSelectorBottom() {
			super.onSelectorBottom();
			updateTouchType(getActionType(), view, R.drawable.btn_dpad_down_p);
		}

		@Override
		public void onSelectorTop() {
			super.onSelectorTop();
			updateTouchType(getActionType(), view, R.drawable.btn_dpad_up_p);
		}

		@Override
		public void onSelectorLeft() {
			super.onSelectorLeft();
			updateTouchType(getActionType(), view, R.drawable.btn_dpad_left_p);
		}

		@Override
		public void onSelectorRight() {
			super.onSelectorRight();
			updateTouchType(getActionType(), view, R.drawable.btn_dpad_right_p);
		}

		@Override
		public void onSelectorMid() {
			super.onSelectorMid();
			updateTouchType(getActionType(), view, R.drawable.btn_dpad_ok_p);
		}

	}

	/**
	 * Same scheme for VOL_UP and CH_UP: the top part shows the add image and the bottom part the
	 * less image.
	 */
	public class TopBottomTouchListener extends
			MapperTopBottomTouchListener {

		private View view;
		private int id;
		private ControllWapper wrapper;

		private TopBottomTouchListener(View v, int id, ControllWapper wrapper) {
			view = v;
			this.id = id;
			this.wrapper = wrapper;
			setClickMode(isPresentation());
		}

		@Override
		public void onNothing() {
			super.onNothing();
			if (!isInLearning) {
				updateTouchType(getActionType(), view, id == IRKey.CH_UP? R.drawable.btn_ch_n : R.drawable.btn_vol_n);
			}
			Log.d(TAG, "onClick View top/bottom at:" + getActionType());
			if (wrapper != null) {
				if (isPresentation()) {
					// Action type 1 sends the matching DOWN key; any other value sends the key
					// this view was built for.
					if (getActionType() == 1) {
						wrapper = mIRHandler.getControllWapper(controllWappers,
								wrapper.getCell(), id == IRKey.CH_UP ? IRKey.CH_DOWN
										: IRKey.VOL_DOWN);
					} else {
						wrapper = mIRHandler.getControllWapper(controllWappers,
								wrapper.getCell(), id);
					}
					mEventListener.onClickListener(wrapper);
				}
			} else {
				Log.d(TAG, "onNothing wrapper is null!!");
			}
		}

		@Override
		public void onSelectorTop() {
			super.onSelectorTop();
			updateTouchType(getActionType(), view, id == IRKey.CH_UP ? R.drawable.btn_ch_add_p
					: R.drawable.btn_vol_add_p);
		}

		@Override
		public void onSelectorBottom() {
			super.onSelectorBottom();
			updateTouchType(getActionType(), view, id == IRKey.CH_UP ? R.drawable.btn_ch_less_p
					: R.drawable.btn_vol_less_p);
		}
	}
}
