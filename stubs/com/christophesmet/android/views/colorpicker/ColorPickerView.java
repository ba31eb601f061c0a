/*
 * Stand-in for com.christophesmet.android.views.colorpicker.ColorPickerView, the colour wheel of a
 * library that no Maven registry reached here serves. Only the members the app calls: a View for
 * layouts, the ColorListener interface and setColorListener. It draws a hue/saturation wheel
 * (hue round the circle, white in the centre) and a touch hands the colour under the finger to
 * the listener.
 */
package com.christophesmet.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private ColorListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorListener(ColorListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = Math.min(w, h) / 2f;
        if (radius <= 0) {
            return;
        }
        // Hues 0, 60, ... 360 degrees clockwise from 3 o'clock, the same angle onTouchEvent reads.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        }
        Shader sweep = new SweepGradient(w / 2f, h / 2f, hues, null);
        // White fading out towards the rim: saturation grows with the distance from the centre.
        Shader white = new RadialGradient(w / 2f, h / 2f, radius, Color.WHITE, 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        mPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        if (radius <= 0 || distance > radius) {
            return false;
        }
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        int color = Color.HSVToColor(new float[]{hue, (float) (distance / radius), 1f});
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        return true;
    }
}
