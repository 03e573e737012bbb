/*
 * Logs in through LoginActivity by password or by identity card and follows the screens started
 * next. setUp gives u1 a password, marks basic info as missing, clears the current user and skips
 * the welcome page, so every test starts logged out. login fills u1's number, next waits for the
 * first started intent that names a component, and changePassword reports what the password
 * setting does. The tests cover a token login on the next start, a wrong password, the account
 * field's spacing and a launch link that opens the doctor search.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.BaseInfoActivity;
import com.elvitec.android.aoyahealth.activity.CardLoginActivity;
import com.elvitec.android.aoyahealth.activity.FindPasswordActivity;
import com.elvitec.android.aoyahealth.activity.LoginActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.activity.SettingActivity;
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

/** Password and card logins to MainActivity, the next start logging in by token, who may change the password; a wrong password refused; a launch link. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        Map<String, String> user = backend.server.store.users.get("u1");
        // The stored password must match what login types for the success case; "secret2" is then
        // wrong.
        user.put("password", "secret1");
        user.put("isBasicInfo", "0");
        // Clearing the current user undoes the login made by TestBackend.before, so the screens
        // start logged out.
        KYunHealthApplication.getInstance().setUserId("");
        KYunHealthApplication.getInstance().setFirstLaunch(false); // the welcome page was passed
    }

    /**
     * The number is u1's mobile from TestBackend, so the backend checks the given password against
     * u1.
     */
    private LoginActivity login(String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edt_input_username)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edt_input_password)).setText(password);
        activity.findViewById(R.id.btn_login_confirm).performClick();
        return activity;
    }

    /**
     * Drains the recorded intents and skips those without a component until an explicit one turns
     * up. The loop ends on null or on a match, and await calls it again on each round. The
     * one-element array lets the lambda keep the match, because a captured local variable cannot
     * be reassigned. Once found stays set, the condition stays true.
     */
    private static Intent next(Supplier<Intent> started) throws Exception {
        Intent[] found = new Intent[1];
        TestBackend.await(() -> {
            for (Intent i = started.get(); i != null && found[0] == null; i = started.get()) {
                if (i.getComponent() != null) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** 修改密码 in the settings: the password screen, or else the toast for accounts without a password. */
    private static String changePassword() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.ll_alert_psd).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // Both outcomes come back as one string: the started screen's class name, or the latest
        // toast when no screen started.
        return started != null ? started.getComponent().getClassName() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginThenNextStartByToken() throws Exception {
        LoginActivity activity = login("secret1");
        assertEquals(MainActivity.class.getName(), next(shadowOf(activity)::getNextStartedActivity).getComponent().getClassName());
        assertEquals("u1", KYunHealthApplication.getInstance().getLoginUserId());
        // A password login is allowed to change the password, so the setting opens
        // FindPasswordActivity.
        assertEquals(FindPasswordActivity.class.getName(), changePassword());

        // The token is read before the splash runs, so a new token issued by the automatic login
        // can be told apart.
        String token = backend.server.store.users.get("u1").get("token");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two seconds of looper time cover the splash delay before it logs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash delay
        assertEquals(MainActivity.class.getName(), next(shadowOf(splash)::getNextStartedActivity).getComponent().getClassName());
        assertNotEquals(token, backend.server.store.users.get("u1").get("token"));
    }

    /** A first card login (number typed in) goes through basic info with the card's gender and birthday to Main. */
    @Test
    public void firstCardLoginThroughBasicInfo() throws Exception {
        // The columns are name, card number, expected gender and expected birthday. The birthday
        // is the card's digits 7 to 14, so 19900307 gives 1990-03-07. The gender follows the
        // second-to-last digit: 3 is odd and gives "1", while 2 is even and gives "0".
        String[][] cards = {{"张三", "11010119900307123X", "1", "1990-03-07"}, {"李梅", "110101198512240028", "0", "1985-12-24"}};
        for (String[] card : cards) {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            login.findViewById(R.id.btn_login_card).performClick();
            Intent request = shadowOf(login).getNextStartedActivity();
            CardLoginActivity reader = Robolectric.buildActivity(CardLoginActivity.class, request).setup().get();
            ((EditText) reader.findViewById(R.id.edt_card_name)).setText(card[0]);
            ((EditText) reader.findViewById(R.id.edt_card_number)).setText(card[1]);
            reader.findViewById(R.id.btn_card_confirm).performClick();
            // The reader's result intent is handed back to the login screen as the reply to its
            // request.
            shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(reader).getResultIntent());

            Intent basic = next(shadowOf(login)::getNextStartedActivity);
            BaseInfoActivity info = Robolectric.buildActivity(BaseInfoActivity.class, basic).setup().get();
            info.findViewById(R.id.basic_info_first).performClick();
            // The first screen was passed by the click above; three next clicks pass birthday,
            // height and weight and end the flow.
            for (int i = 0; i < 3; i++) { // birthday, height, weight, done
                info.findViewById(R.id.basic_info_next_btn).performClick();
            }
            assertEquals(MainActivity.class.getName(), next(shadowOf(info)::getNextStartedActivity).getComponent().getClassName());
            // Each card creates its own user, found here by the card number typed in.
            Map<String, String> user = backend.server.store.userBy("identityCard", card[1]);
            assertEquals(card[2], user.get("gender"));
            assertEquals(card[3], user.get("birthday"));
        }
        // After the card logins, the current account is a card account, so the password setting
        // shows this toast instead of a screen.
        assertEquals("第三方登录不能修改密码！", changePassword());
    }

    /** A space typed after the number is dropped from "138 0000 0000". */
    @Test
    public void spaceTypedInAccountDropped() {
        EditText account = (EditText) Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.edt_input_username);
        account.setText("13800000000");
        // Typing a space after eleven digits reformats the whole number into 3-4-4 groups without
        // the typed space.
        account.append(" ");
        assertEquals("138 0000 0000", account.getText().toString());
    }

    @Test
    public void wrongPasswordRefused() throws Exception {
        LoginActivity activity = login("secret2");
        TestBackend.await(() -> "登录失败,密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen, so no intent is recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void launchLinkOpensDoctorSearch() throws Exception {
        // A logged-in VIP user is set first, so the splash routes the link straight to the doctor
        // search.
        KYunHealthApplication.getInstance().setUserId("u1");
        KYunHealthApplication.getInstance().setIsVip("1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("aoyahealth://scan?keyword=doctor7"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // No looper time passes, so the link is handled during setup and not after the splash
        // delay.
        Intent search = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZxingSearchDoctorActivity.class.getName(), search.getComponent().getClassName());
        // The keyword query parameter reaches the search screen as the scanString extra.
        assertEquals("doctor7", search.getStringExtra("scanString"));
    }
}
