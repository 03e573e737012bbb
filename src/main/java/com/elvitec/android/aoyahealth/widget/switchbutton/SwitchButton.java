/*
 * CompoundButton drawn as a rounded track with a white knob: green when checked, grey otherwise,
 * and half transparent when disabled. Toggling and the checked-change callback come from
 * CompoundButton; onDraw only reads isChecked and isEnabled. The default size is 50x30 dp.
 */
package com.elvitec.android.aoyahealth.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，状态变化交给 OnCheckedChangeListener。
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable CompoundButton toggles its checked state on each click, which also triggers
        // the redraw.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the wanted size unless the parent's spec limits it; e.g. density 2 asks
        // for 100x60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float inset = h / 15;
        track.set(0, 0, getWidth(), h);
        paint.setColor(isChecked() ? 0xFF4CD964 : 0xFFDDDDDD);
        // setColor also sets alpha from the colour itself, so alpha is set again after every
        // setColor.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(isEnabled() ? 255 : 128);
        // Radius leaves an inset of h/15 on all sides; e.g. h 60 gives inset 4 and radius 26. The
        // knob's centre sits h/2 in from the left or right end.
        float r = h / 2 - inset;
        canvas.drawCircle(isChecked() ? getWidth() - h / 2 : h / 2, h / 2, r, paint);
    }
}
