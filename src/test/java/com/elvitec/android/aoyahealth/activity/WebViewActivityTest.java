/*
 * Points HttpUtils.SERVER_PROPERTY at a local address, then starts WebViewActivity with a url, a
 * title and a useSelfTitle extra. The WebView must load the passed path on that server, and the
 * action bar must show useSelfTitle rather than title.
 */
package com.elvitec.android.aoyahealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebViewActivity loads the url its caller passes (moved onto app.server) under the caller's title. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheCallersUrlUnderItsTitle() {
        // A system property is global to the JVM, so this value stays set for later tests in the
        // same run.
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:8090");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "http://cms.health-app.example/front/help/article/10")
                .putExtra("title", "帮助")
                .putExtra("useSelfTitle", "使用帮助");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // Only the scheme, host and port change; the path "/front/help/article/10" is kept as
        // passed.
        assertEquals("http://127.0.0.1:8090/front/help/article/10", shadowOf(webView).getLastLoadedUrl());
        assertEquals("使用帮助", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
