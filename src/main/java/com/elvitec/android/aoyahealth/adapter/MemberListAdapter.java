/*
 * Lists group members with avatar, name, a manager or member icon and a selection checkbox used
 * when deleting members. groupType, fixed at construction, decides where checkboxes appear: only
 * for group type "0", and there only on rows whose isMaster is not "0". The checked state comes
 * from each entity's flag, so selection lives in the entities rather than in the row views.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.MemberDeleteEntity;
import com.elvitec.android.aoyahealth.utils.StringUtils;

import java.util.ArrayList;

/**
 * 更多：群成员删除显示
 */
public class MemberListAdapter extends BaseAdapter {

    public class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public ImageView sortIcon;
        public CheckBox selectBox;
    }

    /**
     * Is public and kept by reference. setMembers and clearMembers change it without
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    public ArrayList<MemberDeleteEntity> members;
    private Context context;
    private String groupType;

    public MemberListAdapter(Context context, ArrayList<MemberDeleteEntity> members, String groupType) {
        this.context = context;
        this.members = members;
        this.groupType = groupType;
    }

    public void setMembers(ArrayList<MemberDeleteEntity> members){
        this.members = members;
    }
    /**
     * Clears the list object that was passed in, which the caller may also hold.
     */
    public void clearMembers(){
        this.members.clear();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group_member_list, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.member_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.member_name);
            holder.sortIcon = (ImageView) convertView.findViewById(R.id.member_sort);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.iv_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberDeleteEntity entity = members.get(position);

        // A null or empty avatar loads the default head drawable. dontAnimate disables Glide's
        // transition, so recycled rows swap images without a fade.
        if(StringUtils.isEmpty(entity.getAvatar())){
            Glide.with(context).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).dontAnimate().into(holder.avatarView);
        }else{
            Glide.with(context).load(entity.getAvatar()).dontAnimate().into(holder.avatarView);
        }
        holder.nameView.setText(entity.getName());
        // For group type "0", a row with isMaster "0" gets the manager icon and no checkbox, and
        // every other row gets the member icon and a checkbox. For other group types, no row shows
        // a checkbox.
        if("0".equals(groupType)){
            if("0".equals(entity.getIsMaster())){
                holder.sortIcon.setBackgroundResource(R.drawable.home_group_img_manager);
                holder.selectBox.setVisibility(View.GONE);
            }else{
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.sortIcon.setBackgroundResource(R.drawable.home_group_img_member);
            }
        }else{
            holder.selectBox.setVisibility(View.GONE);
            if("0".equals(entity.getIsMaster())){
                holder.sortIcon.setBackgroundResource(R.drawable.home_group_img_manager);
            }else{
                holder.sortIcon.setBackgroundResource(R.drawable.home_group_img_member);
            }
        }

        // Is set on every bind, even when the box is hidden, so a recycled checkbox never keeps
        // another member's state.
        holder.selectBox.setChecked(entity.isFlag());
        return convertView;
    }
}
