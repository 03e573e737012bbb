/*
 * Builds MemberListActivity from an intent carrying one parcelable member, the viewer's owner flag
 * and a group id. Both checks read views that initViews looked up, and they are read after the
 * data hook has run during setup.
 */
package com.elvitec.android.aoyahealth.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.MemberListActivity;
import com.elvitec.android.aoyahealth.entity.MemberInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** MemberListActivity finds its views before its data hook fills them. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void memberListLoadsMembersIntoViewsFoundEarlier() {
        MemberInfoEntity member = new MemberInfoEntity();
        member.setId("7");
        member.setName("张三");
        member.setIsMaster("1");
        ArrayList<MemberInfoEntity> members = new ArrayList<>();
        members.add(member);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class)
                .putParcelableArrayListExtra("memberList", members)
                .putExtra("isMaster", "0")
                .putExtra("groupId", "3");

        MemberListActivity activity = Robolectric.buildActivity(MemberListActivity.class, intent).setup().get();

        // initViews hides the delete button; the later data hook shows it for the group owner.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_member_delete).getVisibility());
        // One member is passed, so the list has one row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.group_member)).getAdapter().getCount());
    }
}
