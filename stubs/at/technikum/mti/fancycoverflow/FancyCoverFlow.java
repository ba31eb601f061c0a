/*
 * Stand-in for FancyCoverFlow of the FancyCoverFlow library (at.technikum.mti.fancycoverflow),
 * which is not served by a Maven registry. Written from the project's callers: a horizontal
 * Gallery whose items away from the centre are scaled down, desaturated and turned, as far as the
 * setters ask for. With no setter called it behaves as a plain Gallery.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

	private float mUnselectedSaturation = 1.0f;
	private float mUnselectedScale = 1.0f;
	private int mMaxRotation = 0;
	private float mScaleDownGravity = 0.5f;
	private int mActionDistance = Integer.MAX_VALUE;

	private final Paint mSaturationPaint = new Paint();
	private Camera mCamera;

	public FancyCoverFlow(Context context) {
		super(context);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Saturation of an item at the action distance: 1 keeps its colours, 0 makes it gray. */
	public void setUnselectedSaturation(float unselectedSaturation) {
		mUnselectedSaturation = unselectedSaturation;
	}

	/** Scale of an item at the action distance; the centre item keeps scale 1. */
	public void setUnselectedScale(float unselectedScale) {
		mUnselectedScale = unselectedScale;
	}

	/** Degrees an item at the action distance is turned about its vertical axis. */
	public void setMaxRotation(int maxRotation) {
		mMaxRotation = maxRotation;
	}

	/** Where a scaled item stays anchored: 0 at its top, 0.5 at its middle, 1 at its bottom. */
	public void setScaleDownGravity(float scaleDownGravity) {
		mScaleDownGravity = scaleDownGravity;
	}

	/**
	 * Distance in pixels from the centre at which the unselected effects are complete. It is
	 * capped at half the width of this view, so Integer.MAX_VALUE spreads the effects over the
	 * whole half width.
	 */
	public void setActionDistance(int actionDistance) {
		mActionDistance = actionDistance;
	}

	/**
	 * 0 for an item centred in this view, rising to 1 at the action distance and beyond.
	 */
	private float getEffect(View child) {
		int distance = Math.min(mActionDistance, getWidth() / 2);
		if (distance <= 0) {
			return 0f;
		}
		int offset = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
		return Math.min(1f, Math.abs(offset) / (float) distance);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery sets the alpha of unselected items here.
		super.getChildStaticTransformation(child, t);
		float effect = getEffect(child);
		float pivotX = child.getWidth() / 2f;
		Matrix matrix = t.getMatrix();
		if (mMaxRotation != 0) {
			if (mCamera == null) {
				mCamera = new Camera();
			}
			boolean leftOfCentre = child.getLeft() + child.getWidth() / 2 < getWidth() / 2;
			mCamera.save();
			mCamera.rotateY((leftOfCentre ? 1 : -1) * mMaxRotation * effect);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			matrix.preTranslate(-pivotX, -child.getHeight() / 2f);
			matrix.postTranslate(pivotX, child.getHeight() / 2f);
		}
		float scale = 1f - (1f - mUnselectedScale) * effect;
		matrix.postScale(scale, scale, pivotX, child.getHeight() * mScaleDownGravity);
		t.setTransformationType(Transformation.TYPE_BOTH);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float effect = getEffect(child);
		if (mUnselectedSaturation == 1.0f || effect == 0f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(1f - (1f - mUnselectedSaturation) * effect);
		mSaturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(),
				child.getBottom(), mSaturationPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	/**
	 * Layout parameters of an item of the cover flow.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
