/*
 * Drives the group rename under Robolectric. The info screen for group 1 opens and its rename
 * button starts the name form for a result. The form saves a new name, and that result is handed
 * back before the info screen is resumed so it reloads. Every step reads and writes the same store
 * behind the TestBackend rule, so setUp's edits are what the screens load. TestBackend.await polls
 * until each asynchronous reply has reached the views.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.AlertGroupNameActivity;
import com.elvitec.android.aoyahealth.activity.GroupInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/** A group renamed through AlertGroupNameActivity shows its new name in GroupInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupRenameTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        // Seeds u1 as a member of group 1 and as its masterId before any screen loads, so the info
        // screen is opened by the group's master.
        Map<String, String> member = new LinkedHashMap<>();
        member.put("groupId", "1");
        member.put("userId", "u1");
        member.put("top", "1");
        backend.server.store.members.add(member);
        backend.server.store.groups.get("1").put("masterId", "u1");
    }

    @Test
    public void renamedGroupShowsNewName() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class).putExtra("groupId", "1");
        ActivityController<GroupInfoActivity> info = Robolectric.buildActivity(GroupInfoActivity.class, start).setup();
        TextView name = (TextView) info.get().findViewById(R.id.group_info_name);
        // The name comes from the backend after setup returns, so the test polls for it rather
        // than reading the view at once.
        TestBackend.await(() -> "健步走小组".equals(name.getText().toString()));

        info.get().findViewById(R.id.alert_group_name).performClick();
        // The rename button starts the form for a result, and the current name travels to it in
        // the "name" extra.
        ShadowActivity.IntentForResult request = shadowOf(info.get()).getNextStartedActivityForResult();
        assertEquals("健步走小组", request.intent.getStringExtra("name"));
        // The form is built from the captured intent itself, as Android would build it, so it
        // receives the same extras.
        AlertGroupNameActivity alert = Robolectric.buildActivity(AlertGroupNameActivity.class, request.intent).setup().get();
        ((EditText) alert.findViewById(R.id.et_group_name)).setText("周末爬山群");
        alert.findViewById(R.id.btn_save).performClick();
        // Saving waits on the backend reply, and the form finishes only then; its result intent
        // must carry isAlert true.
        TestBackend.await(alert::isFinishing);
        assertTrue(shadowOf(alert).getResultIntent().getBooleanExtra("isAlert", false));

        // The two activities were built separately, so the form's result code and intent are
        // delivered to the info screen by hand. The pause and resume that follow make it load the
        // group again and show the new name.
        shadowOf(info.get()).receiveResult(request.intent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        info.pause().resume();
        TestBackend.await(() -> "周末爬山群".equals(name.getText().toString()));
    }
}
