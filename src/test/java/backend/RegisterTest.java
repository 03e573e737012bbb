/*
 * Drives RegisterActivity against the test backend in two tests. The first asks for an SMS code
 * and reads it back from the store. It then completes registration and checks both the stored user
 * and the LoginDataEntity returned to the caller. The second asks for a code for a number already
 * in the store, which is u1's. It expects a refusal dialog and checks that the code button and the
 * mobile field are usable again.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.RegisterActivity;
import com.elvitec.android.aoyahealth.entity.LoginDataEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Registration with the SMS code the backend sent; the new login goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void registersWithSmsCode() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) activity.findViewById(R.id.edt_register_input_username)).setText("13900000001");
        activity.findViewById(R.id.btn_register_get_captcha).performClick();
        // The code exists only after the request has reached the server, so the test waits for
        // smsCodes to hold the number before reading the code.
        TestBackend.await(() -> backend.server.store.smsCodes.containsKey("13900000001"));

        ((EditText) activity.findViewById(R.id.edt_register_input_captcha)).setText(backend.server.store.smsCodes.get("13900000001"));
        ((EditText) activity.findViewById(R.id.edt_register_input_password)).setText("secret1");
        ((CheckBox) activity.findViewById(R.id.chb_register_agreements)).setChecked(true);
        // Completing needs the code, a password and the agreement box ticked, all set just above.
        activity.findViewById(R.id.btn_register_complete).performClick();
        // Registration replies come from the network thread, so the test waits until the activity
        // finishes itself.
        TestBackend.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller receives the new login as a serializable extra under the key
        // "registerToLogin".
        LoginDataEntity login = (LoginDataEntity) shadowOf(activity).getResultIntent().getSerializableExtra("registerToLogin");
        assertEquals("secret1", backend.server.store.userBy("mobile", "13900000001").get("password"));
        // The returned user id must be the id the store gave the user looked up by its mobile
        // number.
        assertEquals(backend.server.store.userBy("mobile", "13900000001").get("id"), login.getUserId());
        assertNotNull(login.getToken());
    }

    /** A number already registered is refused; the button and the mobile field are free again to fix it. */
    @Test
    public void refusedCaptchaUnlocksNumber() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        EditText mobile = (EditText) activity.findViewById(R.id.edt_register_input_username);
        // TestBackend.before stores this number for u1, so the backend sees it as taken.
        mobile.setText("13800000000"); // u1's number
        activity.findViewById(R.id.btn_register_get_captcha).performClick();
        // The refusal is shown in a dialog rather than a toast, so the test waits for any dialog
        // to appear.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("该手机号已注册", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText().toString());
        // The button must be clickable again, or the user could not ask for a code after changing
        // the number.
        assertTrue(activity.findViewById(R.id.btn_register_get_captcha).isClickable());
        assertTrue(mobile.isFocusableInTouchMode());
    }
}
