/*
 * Shows the user's groups with their name and member count, and opens GroupInfoActivity for a
 * tapped row, passing the group's id as the "groupId" extra.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.GroupInfoActivity;
import com.elvitec.android.aoyahealth.entity.GroupListEntity;

import java.util.List;

/**
 * 我的群组列表，点击一行打开该群组的详情。
 */
public class GroupListAdapter extends BaseListAdapter<GroupListEntity> {

    public GroupListAdapter(Context context, List<GroupListEntity> groups) {
        super(context, groups);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_group_list;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter<GroupListEntity>.ViewHolder holder) {
        // Final so that the click listener can capture this row's group; a new listener is set on
        // every bind, so a recycled row opens the group it shows now, not the one it was first
        // made for. A member count of 12 shows as "12人".
        final GroupListEntity group = list.get(position);
        ((TextView) holder.findViewById(R.id.tv_group_name)).setText(group.getGroupName());
        ((TextView) holder.findViewById(R.id.tv_group_member_number)).setText(group.getMemberNumber() + "人");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GroupInfoActivity.class);
                intent.putExtra("groupId", group.getGroupId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
