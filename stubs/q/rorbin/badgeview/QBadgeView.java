// Stand-in for the badgeview library's QBadgeView: draws a red count bubble over a target view.
// bindTarget puts the target and the badge together in a FrameLayout where the target stood.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String badgeText;
    private int gravity = Gravity.END | Gravity.TOP;
    private float padding;

    public QBadgeView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(px(11, TypedValue.COMPLEX_UNIT_SP));
        padding = px(5, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    public Badge bindTarget(View target) {
        // Each call builds a new container, so binding a target a second time nests another
        // FrameLayout; the library reuses the container already in place.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setId(target.getId());
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** 0 hides the badge. */
    @Override
    public Badge setBadgeNumber(int badgeNum) {
        // Negative numbers show as text here, e.g. -1 gives "-1", and 120 gives "120"; the library
        // draws a plain dot for negatives and shows "99+" above 99 unless exact mode is on.
        return setBadgeText(badgeNum == 0 ? null : String.valueOf(badgeNum));
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        paint.setTextSize(isSpValue ? px(size, TypedValue.COMPLEX_UNIT_SP) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? px(padding, TypedValue.COMPLEX_UNIT_DIP) : padding;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(badgeText)) {
            return;
        }
        float textHeight = paint.descent() - paint.ascent();
        int h = (int) (textHeight + padding);
        int w = (int) Math.max(h, paint.measureText(badgeText) + padding * 2);
        Rect out = new Rect();
        Gravity.apply(gravity, w, h, new Rect(0, 0, getWidth(), getHeight()), out, getLayoutDirection());
        paint.setColor(0xffe84e40);
        canvas.drawRoundRect(new RectF(out), h / 2f, h / 2f, paint);
        paint.setColor(0xffffffff);
        canvas.drawText(badgeText, out.exactCenterX(), out.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
