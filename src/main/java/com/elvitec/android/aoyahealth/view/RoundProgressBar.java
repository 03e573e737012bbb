/*
 * Draws a ring centred in the view: a full grey track, then a progress arc starting at the top,
 * then the percentage in the middle. setProgress clamps the value and schedules a redraw. The
 * colour setters only store the value, which shows on the next draw.
 */
package com.elvitec.android.aoyahealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比（文字颜色设为透明时不显示）。
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int cricleColor = 0xFFE5E5E5;
    private int cricleProgressColor = 0xFF3FC3A0;
    private int textColor = Color.GRAY;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so the sweep never passes a full circle; e.g. 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void setCricleProgressColor(int color) {
        // No redraw is requested here; the new colour appears on the next onDraw.
        cricleProgressColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring's diameter is the shorter side and its stroke a twelfth of that; e.g. 240x300
        // gives size 240 and stroke 20.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        // The square is inset by half a stroke so the stroke stays inside it. The next line
        // centres it along the longer side, here 30 px down.
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(cricleColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(cricleProgressColor);
        // -90 starts the arc at twelve o'clock; the sweep is computed in float, so progress 25
        // gives 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // Moving the baseline by half of ascent plus descent centres the glyphs vertically on the
        // ring's centre.
        canvas.drawText(progress + "%", oval.centerX(), oval.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
