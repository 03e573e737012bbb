/*
 * Launches GraphActivity with a chart group index and a title, then checks the action bar title,
 * the three-page pager and the URL loaded by the day chart's WebView. The user id must be set on
 * the application before launch, because the loaded URL ends with it.
 */
package com.elvitec.android.aoyahealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.fragment.ChartWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** GraphActivity shows the day chart of the chart group its caller passes. */
@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {

    @Test
    public void showsDayChartOfPassedGroup() {
        // This is set first so that the chart URLs built during setup end with "u1".
        KYunHealthApplication.getInstance().setUserId("u1");
        Bundle bundle = new Bundle();
        // Index 12 picks the row ChartWebFragment.CHART_GROUPS[12], whose first entry is the day
        // chart found below.
        bundle.putInt("graph", 12);
        bundle.putString("title", "尿酸数据统计");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphActivity.class).putExtras(bundle);
        GraphActivity activity = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();

        assertEquals("尿酸数据统计", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        // There is one page per chart in the group, so three pages.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        // ChartWebFragment gives its WebView the chart id as view id
        WebView day = (WebView) activity.findViewById(ChartWebFragment.CHART_GROUPS[12][0]);
        String url = shadowOf(day).getLastLoadedUrl();
        // The URL is passed as the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.contains("/charts/uricAcidDay") && url.endsWith("u1"));
    }
}
