/*
 * ViewPager that builds one ImageView per URL, loads it with Glide, and, once startRoll is called,
 * moves one page every 3 seconds, wrapping to the first page. Each page change updates the
 * optional title TextView and dot images supplied by the caller. A click on a page reports its
 * position to OnRollItemClickListener. Replacing the URLs rebuilds every page, because
 * getItemPosition always answers POSITION_NONE.
 */
package com.elvitec.android.aoyahealth.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片 ViewPager：切页时更新标题和小圆点，点击某页时回报页码。
 */
public class RollViewPager extends ViewPager {

    public interface OnRollItemClickListener {
        void onClick(int position);
    }

    /**
     * Milliseconds between automatic page changes.
     */
    private static final long ROLL_DELAY = 3000;

    /**
     * The adapter reads this list directly; setImageUrls refills it and then notifies the adapter.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private TextView titleView;
    private List<String> titles;
    private List<ImageView> dots;
    private OnRollItemClickListener listener;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one image there is nothing to move to. Worked case: 3 images on page 2
            // gives (2+1)%3 = 0, back to the first.
            if (imageUrls.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % imageUrls.size());
            }
            // Reposts itself even when it did not move, so rolling continues after images arrive
            // and runs until the callbacks are removed.
            postDelayed(this, ROLL_DELAY);
        }
    };

    public RollViewPager(Context context) {
        super(context);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every instantiation starts a new Glide load, so a page recreated after
                // destroyItem loads its image again.
                Glide.with(getContext()).load(imageUrls.get(position)).into(imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index this page was built for, the same index into
                        // imageUrls.
                        if (listener != null) {
                            listener.onClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new
                // URLs never leave old images on screen.
                return POSITION_NONE;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page changes from rolling and from swiping both come through here.
                showPage(position);
            }
        });
    }

    public void set_RollViewPager_OnclickLisener(OnRollItemClickListener listener) {
        this.listener = listener;
    }

    public void setImageUrls(List<String> urls) {
        imageUrls.clear();
        // The caller's entries go into the pager's own list, and notifyDataSetChanged must follow
        // any change to the adapter's data.
        imageUrls.addAll(urls);
        getAdapter().notifyDataSetChanged();
    }

    public void setTitles(TextView titleView, List<String> titles) {
        this.titleView = titleView;
        this.titles = titles;
        // Shows the current page's title and dots at once, without waiting for the next page
        // change.
        showPage(getCurrentItem());
    }

    public void setDots(List<ImageView> dots) {
        this.dots = dots;
        showPage(getCurrentItem());
    }

    public void startRoll() {
        // Removing first means repeated calls restart the delay and never queue two loops.
        removeCallbacks(rollTask);
        postDelayed(rollTask, ROLL_DELAY);
    }

    private void showPage(int position) {
        // A page index beyond the end of titles leaves the previous text in place.
        if (titleView != null && position < titles.size()) {
            titleView.setText(titles.get(position));
        }
        if (dots != null) {
            for (int i = 0; i < dots.size(); i++) {
                // Only the dot at position gets the pressed drawable; e.g. 4 dots on page 2 gives
                // normal, normal, pressed, normal.
                dots.get(i).setBackgroundResource(i == position
                        ? R.drawable.home_icon_oval_pressed : R.drawable.home_icon_oval_normal);
            }
        }
    }
}
