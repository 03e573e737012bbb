package com.elvitec.android.aoyahealth.view.loadmore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * No recipe/collect fragment compiles yet: the container is built as their layout inflates it (a
 * ListView as its child) and wired with the fragments' calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewContainerTest {

    private LoadMoreListViewContainer container;
    private ListView listView;
    private int pagesAsked;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new LoadMoreListViewContainer(activity, null);
        listView = new ListView(activity);
        container.addView(listView);
        container.onFinishInflate();
        activity.setContentView(container);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        container.useDefaultFooter();
        container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pagesAsked++;
            }
        });
    }

    private void layout() {
        listView.requestLayout();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void asksForTheNextPageAtTheEndWhileThereIsMore() {
        container.loadMoreFinish(false, true);
        layout();
        assertEquals(1, pagesAsked);
        container.loadMoreFinish(false, false);
        layout();
        assertEquals(1, pagesAsked);
    }

    @Test
    public void afterAnErrorOnlyTappingTheFooterRetries() {
        container.loadMoreError(0, "加载失败，点击加载更多");
        layout();
        assertEquals(0, pagesAsked);
        listView.getChildAt(listView.getChildCount() - 1).performClick();
        assertEquals(1, pagesAsked);
    }
}
