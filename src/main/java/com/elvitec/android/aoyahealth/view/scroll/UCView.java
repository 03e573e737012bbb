/*
 * Vertical layout that hides its first child the first time an upward drag passes the touch slop,
 * then reports onUcViewOpened. collapse shows the child again and reports onUcViewClosed. While
 * expanded it intercepts nothing, so every touch reaches the children.
 */
package com.elvitec.android.aoyahealth.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 资讯面板：向上滑时收起第一个子视图（轮播和入口），让下面的资讯占满；collapse() 还原。
 */
public class UCView extends LinearLayout {

    public interface UCViewFinishListener {
        void onUcViewOpened();

        void onUcViewClosed();
    }

    private final int touchSlop;
    private UCViewFinishListener listener;
    private boolean expanded;
    /**
     * Y of the last ACTION_DOWN seen while collapsed; the drag distance is measured from here.
     */
    private float downY;

    public UCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFinishedListener(UCViewFinishListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!expanded) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downY = ev.getY();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop) {
                expanded = true;
                getChildAt(0).setVisibility(GONE);
                if (listener != null) {
                    listener.onUcViewOpened();
                }
                // Returning true takes the rest of the gesture away from the child that was
                // receiving it.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void collapse() {
        // Makes repeated calls harmless, and no closed callback is sent without an earlier open.
        if (!expanded) {
            return;
        }
        expanded = false;
        getChildAt(0).setVisibility(VISIBLE);
        if (listener != null) {
            listener.onUcViewClosed();
        }
    }
}
