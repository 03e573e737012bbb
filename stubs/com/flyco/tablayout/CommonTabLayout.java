// Stand-in for FlycoTabLayout's CommonTabLayout: a row of equal-width text tabs drawn on a Canvas,
// the selected one coloured and underlined; a tap selects a tab (or reselects the current one).
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends View {
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint();
    private final float density;
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        // Only View gets these attributes. None of FlycoTabLayout's tl_ styling attributes are
        // read, so text size, colours and indicator are fixed.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        indicatorPaint.setColor(0xffffffff);
    }

    /**
     * An empty list is accepted here, and the current tab is pulled back into range;
     * FlycoTabLayout's setTabData throws IllegalStateException on an empty list.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        tabEntities.clear();
        tabEntities.addAll(tabEntitys);
        currentTab = Math.min(currentTab, Math.max(0, tabEntities.size() - 1));
        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = tabEntities.size();
        if (count == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / count;
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < count; i++) {
            textPaint.setColor(i == currentTab ? 0xffffffff : 0xaaffffff);
            // Only titles are drawn, and the tab icons are never shown, whereas FlycoTabLayout's
            // CommonTabLayout shows each tab's selected or unselected icon by default.
            canvas.drawText(tabEntities.get(i).getTabTitle(), tabWidth * i + tabWidth / 2, baseline, textPaint);
        }
        canvas.drawRect(tabWidth * currentTab, getHeight() - 2 * density, tabWidth * (currentTab + 1), getHeight(), indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tabEntities.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int position = (int) (event.getX() * tabEntities.size() / Math.max(1, getWidth()));
            position = Math.max(0, Math.min(position, tabEntities.size() - 1));
            performClick();
            if (position != currentTab) {
                setCurrentTab(position);
                if (listener != null) {
                    listener.onTabSelect(position);
                }
            } else if (listener != null) {
                listener.onTabReselect(position);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
