/*
 * Walks from SettingActivity into the screens it opens in three tests. Each screen is built from
 * the intent its caller recorded with getNextStartedActivity. The first test edits the nickname
 * and checks it in the store and on the resumed info screen. The second toggles push on the
 * message settings and checks JPush state. The third shares the invitation and checks that an
 * image file appears.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.AboutActivity;
import com.elvitec.android.aoyahealth.activity.ChattingSettingActivity;
import com.elvitec.android.aoyahealth.activity.InviteFriendRegisterActivity;
import com.elvitec.android.aoyahealth.activity.SettingActivity;
import com.elvitec.android.aoyahealth.activity.personal.AlertNickNameActivity;
import com.elvitec.android.aoyahealth.activity.personal.AlertPersonalInfoActivity;
import com.elvitec.android.aoyahealth.utils.ShareUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Settings open About and the personal info, where the nickname is changed; the message settings
 * switch push; the invitation is shared.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void settingsOpenAboutAndPersonalInfoEdit() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.ll_about).performClick();
        // getNextStartedActivity removes the intent it returns, so the next click's intent is the
        // one read below.
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.ll_personal).performClick();
        Intent personal = shadowOf(settings).getNextStartedActivity();

        // A controller is kept rather than the activity alone, so the info screen can be paused
        // and resumed later.
        ActivityController<AlertPersonalInfoActivity> info = Robolectric.buildActivity(AlertPersonalInfoActivity.class, personal).setup();
        info.get().findViewById(R.id.ll_name).performClick();
        Intent edit = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(AlertNickNameActivity.class.getName(), edit.getComponent().getClassName());
        AlertNickNameActivity alert = Robolectric.buildActivity(AlertNickNameActivity.class, edit).setup().get();
        ((EditText) alert.findViewById(R.id.edt_alert_field)).setText("大明");
        alert.findViewById(R.id.btn_alert_field_save).performClick();
        // The save is sent to the server, so the test waits for the edit screen to finish before
        // reading the store.
        TestBackend.await(alert::isFinishing);
        assertEquals("大明", backend.server.store.users.get("u1").get("nickName"));

        // Pausing and resuming the info screen is how the new nickname is expected to reach its
        // name field.
        info.pause().resume();
        assertEquals("大明", ((TextView) info.get().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void messageSettingsSwitchPush() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.ll_msg).performClick();
        ChattingSettingActivity chatting = Robolectric.buildActivity(ChattingSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        CompoundButton push = (CompoundButton) chatting.findViewById(R.id.switch_push);
        // Push starts switched on, so the first click turns it off and the second turns it back
        // on.
        assertTrue(push.isChecked());
        push.performClick();
        // The switch's state is checked through JPushInterface itself rather than through the
        // switch.
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void invitationShared() throws Exception {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.ll_friend).performClick();
        InviteFriendRegisterActivity invite = Robolectric.buildActivity(InviteFriendRegisterActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        assertTrue(((TextView) invite.findViewById(R.id.tv_invite_text)).getText().toString().contains("邀你一起来"));
        File shot = new File(ShareUtil.sharePath + "share_img_temp.jpg");
        // The file must not exist before the click, so its presence afterwards can only come from
        // the share action.
        assertFalse(shot.exists());
        invite.findViewById(R.id.actionbar_plus).performClick();
        assertTrue(shot.exists());
    }
}
