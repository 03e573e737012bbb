/*
 * Three flows over the group screens, each on its own TestBackend store. The first goes from the
 * group list to the info screen to the member list, where the master removes u2. The second
 * creates a group, is refused joining a closed group, then joins once it is open, and checks that
 * all three groups are listed. The third checks the day ranking and a like. setUp adds a second
 * member u2 with a sport record for today, so lists and rankings have two users. TestBackend.await
 * bridges every asynchronous reply.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.CreateGroupActivity;
import com.elvitec.android.aoyahealth.activity.GroupInfoActivity;
import com.elvitec.android.aoyahealth.activity.GroupRankingActivity;
import com.elvitec.android.aoyahealth.activity.JoinGroupActivity;
import com.elvitec.android.aoyahealth.activity.MemberListActivity;
import com.elvitec.android.aoyahealth.activity.MyGroupActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * My groups -> group info -> members (the owner removes one); groups created and joined from my
 * groups; the day ranking with a like.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        // u2 joins group 1 beside u1, and u1 stays masterId, so the member list holds two rows and
        // the ranking has two entries.
        Store st = backend.server.store;
        st.users.put("u2", map("id", "u2", "mobile", "13800000002", "nickName", "小红", "avatar", ""));
        st.members.add(map("groupId", "1", "userId", "u1", "top", "1"));
        st.members.add(map("groupId", "1", "userId", "u2", "top", "1"));
        st.groups.get("1").put("masterId", "u1");
        // The sport record is dated today, so u2's 5000 steps count in the day ranking; a fixed
        // date would drop out of it.
        st.records.add(map("kind", "sport", "userId", "u2", "recordDate", java.time.LocalDate.now().toString(), "runSteps", "5000"));
    }

    /**
     * Turns alternating key and value arguments into an ordered map, for example ("id", "u2")
     * becomes {id=u2}. An odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void groupListInfoAndMembers() throws Exception {
        MyGroupActivity groups = Robolectric.setupActivity(MyGroupActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.group_listview);
        // Only group 1 has u1 as a member, so the list settles at one row once the reply is bound.
        TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The row click starts the info screen with the group's id as an extra; the test then
        // builds that screen from the same intent.
        Intent info = shadowOf(groups).getNextStartedActivity();
        assertEquals("1", info.getStringExtra("groupId"));

        GroupInfoActivity infoActivity = Robolectric.buildActivity(GroupInfoActivity.class, info).setup().get();
        TextView name = (TextView) infoActivity.findViewById(R.id.group_info_name);
        TestBackend.await(() -> "健步走小组".equals(name.getText().toString()));
        infoActivity.findViewById(R.id.ll_group_member_icon_show).performClick();
        // The member icons start the member list for a result and pass both members as a
        // parcelable list.
        Intent members = shadowOf(infoActivity).getNextStartedActivityForResult().intent;
        assertEquals(2, members.getParcelableArrayListExtra("memberList").size());

        MemberListActivity memberList = Robolectric.buildActivity(MemberListActivity.class, members).setup().get();
        ListView rows = (ListView) memberList.findViewById(R.id.group_member);
        // Idling the main looper lays out the rows, so getChildAt returns views rather than null.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds which row is u2 from the order of the passed list: if the first entry is u2 the
        // row is 0, otherwise 1. This assumes exactly two members.
        int u2 = "u2".equals(((com.elvitec.android.aoyahealth.entity.MemberInfoEntity) members.getParcelableArrayListExtra("memberList").get(0)).getId()) ? 0 : 1;
        rows.performItemClick(rows.getChildAt(u2), u2, u2);
        memberList.findViewById(R.id.group_member_delete).performClick();
        // Deleting asks for confirmation in a dialog; only the confirm button sends the removal to
        // the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        // The removal is asynchronous, so the test waits for the store to shrink and then checks
        // that u1 is the member left.
        TestBackend.await(() -> backend.server.store.members.size() == 1);
        assertEquals("u1", backend.server.store.members.get(0).get("userId"));
    }

    @Test
    public void createdAndJoinedGroupsListed() throws Exception {
        ActivityController<MyGroupActivity> groups = Robolectric.buildActivity(MyGroupActivity.class).setup();
        ListView list = (ListView) groups.get().findViewById(R.id.group_listview);
        // Starts from the single row of group 1, so the later count of 3 can only come from one
        // created and one joined group.
        TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() == 1);

        groups.get().findViewById(R.id.create_group).performClick();
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class,
                shadowOf(groups.get()).getNextStartedActivity()).setup().get();
        // Saving with an empty name only shows a toast, and the store still holds its two groups,
        // so no create request was sent.
        create.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        assertEquals(2, backend.server.store.groups.size());
        ((EditText) create.findViewById(R.id.et_group_name)).setText("晨跑群");
        ((EditText) create.findViewById(R.id.et_group_intro)).setText("每天早上六点");
        create.findViewById(R.id.btn_save).performClick();
        // The form finishes only after the backend accepts the new group.
        TestBackend.await(create::isFinishing);

        // Setting isAllowed to "1" makes the join below fail with the refusal toast; setting it
        // back to "0" lets the same save succeed.
        backend.server.store.groups.get("2").put("isAllowed", "1");
        groups.get().findViewById(R.id.join_group).performClick();
        JoinGroupActivity join = Robolectric.buildActivity(JoinGroupActivity.class,
                shadowOf(groups.get()).getNextStartedActivity()).setup().get();
        ((EditText) join.findViewById(R.id.et_invite_code)).setText("100002");
        join.findViewById(R.id.btn_save).performClick();
        TestBackend.await(() -> "该群组不允许加入".equals(ShadowToast.getTextOfLatestToast()));
        // A refused join keeps the form open, so the user can retry without reopening it.
        assertFalse(join.isFinishing());
        backend.server.store.groups.get("2").put("isAllowed", "0");
        join.findViewById(R.id.btn_save).performClick();
        TestBackend.await(join::isFinishing);

        // Resuming the list screen reloads it. It now shows group 1, the created group and the
        // joined group 2.
        groups.pause().resume();
        TestBackend.await(() -> list.getChildCount() == 3);
        // The created group's id is not fixed by the test, so it is found by its name among all
        // groups.
        Map<String, String> created = backend.server.store.find(
                new java.util.ArrayList<>(backend.server.store.groups.values()), "groupName", "晨跑群");
        assertEquals("u1", created.get("masterId"));
        assertEquals("每天早上六点", created.get("groupDesc"));
    }

    @Test
    public void dayRankingWithLike() throws Exception {
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupRankingActivity.class).putExtra("groupId", "1");
        GroupRankingActivity ranking = Robolectric.buildActivity(GroupRankingActivity.class, start).setup().get();
        ListView list = (ListView) ranking.findViewById(R.id.group_run_ranking_listview);
        // Both members of group 1 are ranked, so the list settles at two rows.
        TestBackend.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        TextView first = (TextView) list.getChildAt(0).findViewById(R.id.group_rangking_name);
        // Only u2 has steps today, so u2 is in the first row.
        assertEquals("小红", first.getText().toString());
        list.getChildAt(0).findViewById(R.id.ll_good).performClick();
        TextView likes = (TextView) list.getChildAt(0).findViewById(R.id.good_num);
        // The count updates after the backend reply, so the test polls until it reads 1.
        TestBackend.await(() -> "1".equals(likes.getText().toString()));
        // The stored like ends with the two user ids, u2 then u1, which ties it to the liked row
        // and the current user.
        assertTrue(backend.server.store.likes.iterator().next().endsWith("|u2|u1"));
    }
}
