package com.elvitec.android.aoyahealth.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.WeightItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * BaseHistoryRecordsActivity does not exist yet, so the weight history list is wired here as
 * WeightHistoryActivity builds its adapter and parses /weight/history.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryGroupingTest {

    private static final String RESPONSE = "{\"code\":\"200\",\"detail\":["
            + "{\"date\":\"2024-05-02\",\"data\":[{\"id\":\"3\",\"recordDate\":\"2024-05-02 08:10\",\"weight\":\"61.2\",\"bmi\":\"21.2\",\"description\":\"正常\"}]},"
            + "{\"date\":\"2024-05-01\",\"data\":[{\"id\":\"2\",\"recordDate\":\"2024-05-01 21:00\",\"weight\":\"60.8\",\"bmi\":\"21.0\",\"description\":\"正常\"},"
            + "{\"id\":\"1\",\"recordDate\":\"2024-05-01 07:30\",\"weight\":\"60.1\",\"bmi\":\"20.8\",\"description\":\"正常\"}]}]}";

    @Test
    public void twoDaysOfRecordsAreGroupedByDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableListView listView = new ExpandableListView(activity);
        activity.setContentView(listView);
        WeightHistoryAdapter adapter = new WeightHistoryAdapter(activity, "体重体脂记录", R.drawable.weight_history_adapter_round_icon,
                R.color.weight_history_adapter_text_select_color, R.drawable.weight_history_adapter_icon, R.drawable.weight_history_adapter_up_down);
        listView.setAdapter(adapter);
        BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>> entity = new Gson().fromJson(RESPONSE,
                new TypeToken<BaseEntity<List<BaseHistoryEntity<WeightItemEntity>>>>() {
                }.getType());
        // A reload replaces the groups instead of appending them.
        for (int i = 0; i < 2; i++) {
            adapter.clearData();
            adapter.addData(entity.getDetail());
        }
        listView.expandGroup(0);

        assertEquals(2, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(2, adapter.getChildrenCount(1));
        View group = adapter.getGroupView(1, false, null, listView);
        assertEquals("2024-05-01体重体脂记录", ((TextView) group.findViewById(R.id.tv_group_title)).getText().toString());
        assertTrue(adapter.getGroupView(0, true, null, listView).isSelected());
        View child = adapter.getChildView(1, 1, true, null, listView);
        assertEquals("2024-05-01 07:30", ((TextView) child.findViewById(R.id.tv_record_time)).getText().toString());
        assertEquals("60.1kg  BMI 20.8", ((TextView) child.findViewById(R.id.tv_record_value)).getText().toString());
    }
}
