/*
 * Checks that HttpUtils takes its server from the HttpUtils.SERVER_PROPERTY system property and
 * the auth token from ApiConstants. A local HttpServer on a free port echoes the method, the
 * request URI and the AuthCode header. The test sends one GET through HttpUtils, polls until the
 * StringCallback answers, and compares the echoed line.
 */
package com.elvitec.android.aoyahealth.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/** HttpUtils sends ApiConstants' relative paths to <app.server>/api with the auth headers. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * Kept in a field so tearDown can stop it even when the test fails; it stays null if create
     * threw.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void requestGoesToTheConfiguredServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() on the
        // next lines.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("AuthCode")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // "tok-9" is the value expected back as the AuthCode header in the echoed reply.
        ApiConstants.putAuthHeaders("tok-9", "1.0");

        List<String> answers = new ArrayList<>();
        HttpUtils.get(ApiConstants.DEVICE_BOUND_PATH + "42").addParams("day", "1").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answers.add("error " + e);
            }

            @Override
            public void onResponse(String response, int id) {
                answers.add(response);
            }
        });
        // Polls up to 500 × 10 ms, about 5 s. Idling the main looper lets a callback posted there
        // run. On timeout answers stays empty, and the assert fails showing "[]".
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The relative path plus "42" arrives under /api with the query appended, and the stored
        // token arrives as AuthCode.
        assertEquals("[GET /api/device/bound/42?day=1 tok-9]", answers.toString());
    }
}
