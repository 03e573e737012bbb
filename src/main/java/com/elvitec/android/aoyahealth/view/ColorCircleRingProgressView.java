/*
 * Draws a full ring whose sweep gradient goes from fully transparent to opaque in one colour
 * around the centre; it has no progress state.
 */
package com.elvitec.android.aoyahealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变色圆环，测量时由界面转动它。
 */
public class ColorCircleRingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorCircleRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is one eighth of the smaller half-size, and the radius is inset by a full
        // stroke: a 160 px square gives stroke 10 and radius 70.
        float stroke = Math.min(cx, cy) / 8;
        paint.setStrokeWidth(stroke);
        paint.setShader(new SweepGradient(cx, cy, new int[]{0x003FC3A0, 0xFF3FC3A0}, null));
        canvas.drawCircle(cx, cy, Math.min(cx, cy) - stroke, paint);
    }
}
