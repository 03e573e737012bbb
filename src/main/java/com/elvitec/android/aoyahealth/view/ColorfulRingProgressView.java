/*
 * Draws a solid full-circle track with a gradient arc over it whose sweep is percent of 360
 * degrees, starting at the top. setPercent stores the value and redraws.
 */
package com.elvitec.android.aoyahealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变色圆弧，按百分比画出。
 */
public class ColorfulRingProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 14;
        // The oval is the centred square of the shorter side, inset by one stroke. For example,
        // 140x200 px gives size 140, stroke 10, and an oval from 10 to 130 shifted down by 30.
        oval.set(stroke, stroke, size - stroke, size - stroke);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        paint.setStrokeWidth(stroke);
        paint.setShader(null);
        paint.setColor(0xFFE5E5E5);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(),
                new int[]{0xFFFFD320, 0xFFFF6F43, 0xFFFFD320}, null));
        canvas.save();
        // Rotating by -90 degrees moves the 0-degree start from three o'clock to twelve. The
        // gradient rotates too, so its matching end colours meet at the top.
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        // A percent of 100 or more draws the whole circle.
        canvas.drawArc(oval, 0, 360 * percent / 100, false, paint);
        canvas.restore();
    }
}
