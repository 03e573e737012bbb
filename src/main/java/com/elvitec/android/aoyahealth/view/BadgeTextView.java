/*
 * Builds a red, round-ended count badge in code and adds itself to the target's parent at the top
 * end corner, starting hidden. show and hide toggle it, and setBadgeMargin offsets it from that
 * corner.
 */
package com.elvitec.android.aoyahealth.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读数角标，贴在目标 TextView 所在容器的右上角。
 */
public class BadgeTextView extends TextView {

    public BadgeTextView(Context context, TextView target) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        // A large radius rounds the short ends into semicircles.
        background.setCornerRadius(100);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        // The minimum width is four paddings, 16 dp, so single digits keep a fixed width.
        setMinWidth(padding * 4);
        setVisibility(GONE);
        ((ViewGroup) target.getParent()).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        // The cast holds because the constructor added the view with FrameLayout params; the
        // margins take effect only if the parent honours them.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.rightMargin = horizontal;
        lp.topMargin = vertical;
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
