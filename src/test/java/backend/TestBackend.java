/*
 * Gives each test its own backend server on a local port and points HttpUtils at it through a
 * system property. It stores user u1 and sets u1 as the app's current user. Tests reach the store
 * through server.store or through records and bindings. await and frames run the main looper while
 * replies come in from the network thread. await suits plain replies and throws on timeout. frames
 * advances the clock a frame at a time for animations and returns whether the condition held.
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.utils.HttpUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A test rule: for each test, the backend stand-in on a free port of 127.0.0.1, app.server pointing
 * at it, user "u1" logged in.
 */
public class TestBackend extends ExternalResource {

    /**
     * A rule instance is created with each test instance, so every test gets a new server and
     * store.
     */
    final BackendServer server = new BackendServer(null);

    @Override
    protected void before() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server.start(port);
        // HttpUtils reads this property for the server address, so requests go to the local
        // server.
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        Map<String, String> user = new LinkedHashMap<>();
        user.put("id", "u1");
        user.put("mobile", "13800000000");
        user.put("nickName", "小明");
        user.put("realName", "");
        user.put("avatar", "");
        user.put("sportGoal", "0");
        user.put("sleepGoal", "0");
        server.store.users.put("u1", user);
        // With u1 as the current user, screens act as logged in unless a test clears it.
        KYunHealthApplication.getInstance().setUserId("u1");
    }

    /** Stored readings (string maps, as the stand-in keeps them). */
    public List<Map<String, String>> records() {
        return server.store.records;
    }

    /** Stored device bindings, oldest first. */
    public List<Map<String, String>> bindings() {
        return server.store.bindings;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (replies come from the network thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep give about 5 s of real time; idling after each sleep
        // runs replies the network thread has posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is tested once more after the last round, so a reply handled in that round
        // still counts.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Lets up to 4.8 s pass a frame (16 ms) at a time, as on a phone, until the condition holds: a list's
     * pull-down header scrolls a frame at a time, which the looper's idle() would run without end.
     */
    public static boolean frames(BooleanSupplier until) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 300 rounds of 16 ms each move the clock by 4800 ms.
        for (int i = 0; i < 300 && !until.getAsBoolean(); i++) {
            Thread.sleep(10); // replies come from the network thread
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // At most 100 tasks run per frame, so an animation that keeps posting itself cannot
            // hold up a round forever.
            for (int task = 0; task < 100 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
        }
        // The result is returned rather than thrown, so callers can also use frames only to let
        // time pass.
        return until.getAsBoolean();
    }
}
