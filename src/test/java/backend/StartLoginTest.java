package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.LoginActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.SplashActivity;
import com.elvitec.android.aoyahealth.activity.ZxingSearchDoctorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.Supplier;

/** Password login to MainActivity, the next start logging in by token; a wrong password refused; a launch link. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        Map<String, String> user = backend.server.store.users.get("u1");
        user.put("password", "secret1");
        user.put("isBasicInfo", "0");
        KYunHealthApplication.getInstance().setUserId("");
        KYunHealthApplication.getInstance().setFirstLaunch(false); // the welcome page was passed
    }

    private LoginActivity login(String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edt_input_username)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edt_input_password)).setText(password);
        activity.findViewById(R.id.btn_login_confirm).performClick();
        return activity;
    }

    private static String next(Supplier<Intent> started) throws Exception {
        Intent[] found = new Intent[1];
        TestBackend.await(() -> {
            for (Intent i = started.get(); i != null && found[0] == null; i = started.get()) {
                if (i.getComponent() != null) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0].getComponent().getClassName();
    }

    @Test
    public void loginThenNextStartByToken() throws Exception {
        LoginActivity activity = login("secret1");
        assertEquals(MainActivity.class.getName(), next(shadowOf(activity)::getNextStartedActivity));
        assertEquals("u1", KYunHealthApplication.getInstance().getLoginUserId());

        String token = backend.server.store.users.get("u1").get("token");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash delay
        assertEquals(MainActivity.class.getName(), next(shadowOf(splash)::getNextStartedActivity));
        assertNotEquals(token, backend.server.store.users.get("u1").get("token"));
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        LoginActivity activity = login("secret2");
        TestBackend.await(() -> "登录失败,密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchLinkOpensDoctorSearch() throws Exception {
        KYunHealthApplication.getInstance().setUserId("u1");
        KYunHealthApplication.getInstance().setIsVip("1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aoyahealth://scan?keyword=doctor7"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent search = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZxingSearchDoctorActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("doctor7", search.getStringExtra("scanString"));
    }
}
