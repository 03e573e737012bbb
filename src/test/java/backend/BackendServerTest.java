/*
 * Runs a BackendServer on a free local port, points HttpUtils at it through a system property, and
 * sends real requests under Robolectric. Every request goes through call, which waits for the
 * app's StringCallback by polling and idling the main looper, then parses the body into a
 * BaseEntity of the requested type with Gson. The tests cover registration and login, weight
 * upload with history and daily summary, recipe collection, and group step ranking. setUp gives
 * each test a fresh server, and tearDown stops it.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.entity.GroupRunRankingEntity;
import com.elvitec.android.aoyahealth.entity.HealthRecipeItemEntity;
import com.elvitec.android.aoyahealth.entity.LoginDataEntity;
import com.elvitec.android.aoyahealth.entity.WeightItemEntity;
import com.elvitec.android.aoyahealth.entity.WeightStateEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.net.ServerSocket;
import java.util.List;

import okhttp3.Call;

/** The backend stand-in driven through the app's own HttpUtils. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        int port;
        // Port 0 lets the OS choose any free port. The socket closes at the end of the try,
        // leaving the port free for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new BackendServer(null);
        server.start(port);
        // Set after the server starts and before any request, so every HttpUtils call reaches this
        // server.
        System.setProperty(HttpUtils.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Executes the request and idles the main looper until the app's callback has the body. */
    private static <T> BaseEntity<T> call(OkHttpRequestBuilder<?> builder, TypeToken<BaseEntity<T>> type) throws Exception {
        // A one-element array, so the anonymous callback can store a result that the enclosing
        // method reads.
        final String[] body = new String[1];
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error becomes a non-JSON body, so the wait ends at once and the failure shows
                // at the parse or in the assertions.
                body[0] = "error: " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                body[0] = response;
            }
        });
        // The callback arrives only when the main looper is idled, so this idles it every 10 ms
        // and stops after 500 rounds, about 5 seconds.
        for (int i = 0; i < 500 && body[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", body[0]);
        Type t = type.getType();
        // The TypeToken keeps the generic arguments, so nested types such as
        // List<BaseHistoryEntity<WeightItemEntity>> parse into typed objects.
        return new Gson().fromJson(body[0], t);
    }

    /**
     * Requests an SMS code, then registers with the code read straight from the server's store, so
     * no code needs to be known in advance.
     */
    private LoginDataEntity register(String mobile, String password) throws Exception {
        // Only the code this leaves in the store matters; the answer is not checked.
        call(HttpUtils.post("/sms/send").addParams("mobile", mobile).addParams("flag", "0"), new TypeToken<BaseEntity<Object>>() {
        });
        BaseEntity<LoginDataEntity> reg = call(HttpUtils.post(ApiConstants.USER_PATH).addParams("mobile", mobile)
                .addParams("captcha", server.store.smsCodes.get(mobile)).addParams("password", password),
                new TypeToken<BaseEntity<LoginDataEntity>>() {
                });
        // The description is the assertion message, so a rejected registration reports the
        // server's reason.
        assertEquals(reg.getDescription(), "200", reg.getCode());
        return reg.getDetail();
    }

    /**
     * Uploads a wristband record and checks that the returned day summary echoes the step count as
     * run steps.
     */
    private void steps(String userId, String steps) throws Exception {
        BaseEntity<EveryDayEntity> day = call(HttpUtils.post("/device/wristband").addParams("userId", userId)
                .addParams("model", "F1").addParams("realTimeSteps", steps).addParams("data", "{}").addParams("version", "1"),
                new TypeToken<BaseEntity<EveryDayEntity>>() {
                });
        assertEquals(steps, day.getDetail().getSport().getRunSteps());
    }

    @Test
    public void registerLoginUploadThenHistoryAndSummaryReturnIt() throws Exception {
        register("13800000001", "secret1");
        BaseEntity<LoginDataEntity> wrong = call(HttpUtils.post(ApiConstants.LOGIN_PATH).addParams("mobile", "13800000001")
                .addParams("password", "secret2"), new TypeToken<BaseEntity<LoginDataEntity>>() {
        });
        // A wrong password must fail with exactly this description before the right one is tried.
        assertNotEquals("200", wrong.getCode());
        assertEquals("密码错误", wrong.getDescription());
        BaseEntity<LoginDataEntity> login = call(HttpUtils.post(ApiConstants.LOGIN_PATH).addParams("mobile", "13800000001")
                .addParams("password", "secret1"), new TypeToken<BaseEntity<LoginDataEntity>>() {
        });
        String userId = login.getDetail().getUserId();

        // The 65.5 uploaded here must come back unchanged in both the history and the daily
        // summary.
        BaseEntity<WeightStateEntity> upload = call(HttpUtils.post("/weight/device").addParams("userId", userId)
                .addParams("uploadType", "").addParams("weight", "65.5").addParams("bf", "20.1"),
                new TypeToken<BaseEntity<WeightStateEntity>>() {
                });
        assertEquals("200", upload.getCode());

        BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>> history = call(HttpUtils.get("/weight/history")
                .addParams("userId", userId), new TypeToken<BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>>>() {
        });
        // First history group, first record in it.
        assertEquals("65.5", history.getDetail().get(0).getData().get(0).getWeight());
        BaseEntity<EveryDayEntity> summary = call(HttpUtils.get("/everyDay/" + userId),
                new TypeToken<BaseEntity<EveryDayEntity>>() {
                });
        assertEquals("65.5", summary.getDetail().getWeight().getWeight());
        // The summary must contain a sleep section even though no sleep data was uploaded.
        assertNotNull(summary.getDetail().getSleep());
    }

    @Test
    public void collectedRecipeAppearsInCollectedList() throws Exception {
        String userId = register("13800000002", "secret1").getUserId();
        // The recipe id is appended to the path; 3 is the id the collected list must return.
        BaseEntity<Object> collect = call(HttpUtils.post(ApiConstants.RECIPE_COLLECT_PATH + "3").addParams("userId", userId),
                new TypeToken<BaseEntity<Object>>() {
                });
        assertEquals("200", collect.getCode());
        BaseEntity<List<HealthRecipeItemEntity>> list = call(HttpUtils.get(ApiConstants.RECIPE_COLLECT_BASE_PATH)
                .addParams("pageNo", "1").addParams("userId", userId), new TypeToken<BaseEntity<List<HealthRecipeItemEntity>>>() {
        });
        assertEquals("success", list.getDescription());
        assertEquals(1, list.getDetail().size());
        assertEquals("3", list.getDetail().get(0).getId());
    }

    @Test
    public void groupRankingOrdersMembersByUploadedSteps() throws Exception {
        // data.json seeds group 1 with these two mobiles
        String a = register("13800000003", "secret1").getUserId();
        String b = register("13800000004", "secret1").getUserId();
        // b's 8000 steps beat a's 3000, so b must rank first and a second. The detail's own rank,
        // "2", equals the rank of a, the user named in the request.
        steps(a, "3000");
        steps(b, "8000");
        BaseEntity<GroupRunRankingEntity> rank = call(HttpUtils.get("/group/rank/sport/day/1").addParams("userId", a)
                .addParams("date", ""), new TypeToken<BaseEntity<GroupRunRankingEntity>>() {
        });
        assertEquals(b, rank.getDetail().getList().get(0).getGroupUserId());
        assertEquals(a, rank.getDetail().getList().get(1).getGroupUserId());
        assertEquals(2, rank.getDetail().getList().get(1).getRank());
        assertEquals("2", rank.getDetail().getRank());
    }
}
