/*
 * Tests OkHttpUtils against a local HttpServer that is started fresh for each test. Its /echo
 * handler answers with one line holding the method, the raw query, the tenant header and the body.
 * Each test builds a request, sends it with a StringCallback that appends to answers, and then
 * calls awaitAnswer. awaitAnswer idles the main looper until the callback has run, which also lets
 * the GET test check that the callback ran on the main thread.
 */
package com.zhy.http.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/** Requests go through okhttp to a local server; the answer comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private HttpServer server;
    private String base;
    /**
     * Written by the callbacks and read by awaitAnswer; JUnit makes a new instance per test, so it
     * starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes method, query, the tenant header and the body.
        server.createContext("/echo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                // Reads until read returns -1 at the end of the stream; a zero-length read also
                // stops the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // A missing query or header concatenates as "null". An empty body leaves a trailing
            // space, so the fields are always joined by single spaces.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("tenant") + " " + body.toString("UTF-8");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Waits at most about 5 s (500 × 10 ms), idling the main looper so posted callbacks run. It
     * then requires exactly one answer, so a timeout, or a callback that fires twice, fails here.
     */
    private String awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void getSendsParamsAndHeadersAndCallsBackWithTheBody() throws Exception {
        OkHttpUtils.get().url(base + "/echo").addHeader("tenant", "yunnan").addParams("userId", "7").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        answers.add("error " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Shows that the response was delivered through the main looper that
                        // awaitAnswer idles, not on the HTTP thread.
                        assertTrue(Looper.getMainLooper().isCurrentThread());
                        answers.add(response);
                    }
                });
        // Traced: method GET, raw query "userId=7", tenant "yunnan", and an empty GET body, which
        // leaves the trailing space.
        assertEquals("GET userId=7 yunnan ", awaitAnswer());
    }

    @Test
    public void formPostSendsFieldsAndCallsTheObjectOverload() throws Exception {
        OkHttpUtils.post().url(base + "/echo").addParams("userId", "7").addParams("uricAcid", "6.2").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        answers.add("error " + e);
                    }

                    // Overrides the Object-typed onResponse instead of the String one. An answer
                    // arrives only if StringCallback calls this overload, and the cast expects the
                    // body as a String.
                    @Override
                    public void onResponse(Object response, int id) {
                        answers.add((String) response);
                    }
                });
        // Traced: the form fields travel in the body in the order they were added,
        // "userId=7&uricAcid=6.2". There is no query and no tenant header, so both print as
        // "null".
        assertEquals("POST null null userId=7&uricAcid=6.2", awaitAnswer());
    }
}
