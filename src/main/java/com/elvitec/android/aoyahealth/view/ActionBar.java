/*
 * Inflates a title-bar layout and exposes setters for its title, back button, two action buttons
 * and progress indicator. Each action setter takes an ActionBarAction and applies its icon unless
 * the icon is -1. It then binds the click handler through bind, which also makes the view visible.
 */
package com.elvitec.android.aoyahealth.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;

/**
 * 标题栏：返回键、标题、进度圈和右侧最多两个操作按钮。
 */
public class ActionBar extends RelativeLayout {

    /** 一个按钮的图标和点击动作；图标为 -1 时用默认图标。 */
    public interface ActionBarAction {
        int getDrawable();

        void performAction(View view);
    }

    private final ImageView backView;
    private final TextView titleView;
    private final TextView plusView;
    private final ImageView plusTwoView;
    private final ProgressBar progressBar;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_action_bar, this);
        backView = (ImageView) findViewById(R.id.actionbar_back);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        plusView = (TextView) findViewById(R.id.actionbar_plus);
        plusTwoView = (ImageView) findViewById(R.id.actionbar_plus_two);
        progressBar = (ProgressBar) findViewById(R.id.actionbar_progress);
        // 48 dp converted to pixels by density, for example 144 px at density 3.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        // Only when the layout attributes gave no background does it use the theme's colorPrimary,
        // falling back to dark gray if the theme lacks it. recycle releases the TypedArray.
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            setBackgroundColor(a.getColor(0, Color.DKGRAY));
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setBackAction(ActionBarAction action) {
        if (action.getDrawable() != -1) {
            backView.setImageResource(action.getDrawable());
        }
        bind(backView, action);
    }

    /**
     * Hides the button without removing its click handler; a later setBackAction makes it visible
     * again.
     */
    public void settDisplayBackAsUpEnabled(boolean show) {
        backView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setViewPlusAction(ActionBarAction action) {
        if (action.getDrawable() != -1) {
            // The text button shows the icon as a left compound drawable at its intrinsic size,
            // beside any text.
            plusView.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
        }
        bind(plusView, action);
    }

    public void setViewPlusTwoAction(ActionBarAction action) {
        if (action.getDrawable() != -1) {
            plusTwoView.setImageResource(action.getDrawable());
        }
        bind(plusTwoView, action);
    }

    public void setViewPlusVisibility(boolean show) {
        plusView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setProgressBarVisibility(boolean show) {
        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    private static void bind(View view, final ActionBarAction action) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Setting an action always shows the view, undoing an earlier setViewPlusVisibility(false)
        // or settDisplayBackAsUpEnabled(false).
        view.setVisibility(VISIBLE);
    }
}
