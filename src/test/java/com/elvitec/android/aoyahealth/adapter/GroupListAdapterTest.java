package com.elvitec.android.aoyahealth.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.GroupInfoActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.GroupListEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The group list as MyGroupActivity wires it from /group/list: a row tap opens GroupInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupListAdapterTest {

    @Test
    public void rowClickOpensGroupInfoWithItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseEntity<List<GroupListEntity>> entity = new Gson().fromJson(
                "{\"code\":\"200\",\"detail\":[{\"groupId\":\"g7\",\"groupName\":\"晨跑团\",\"memberNumber\":\"5\"}]}",
                new TypeToken<BaseEntity<List<GroupListEntity>>>() {
                }.getType());
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        listView.setAdapter(new GroupListAdapter(activity, entity.getDetail()));

        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("晨跑团", ((TextView) row.findViewById(R.id.tv_group_name)).getText().toString());
        row.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("g7", started.getStringExtra("groupId"));
    }
}
