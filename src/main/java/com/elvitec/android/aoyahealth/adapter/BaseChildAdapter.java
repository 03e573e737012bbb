/*
 * Expandable-list adapter over date groups, where each BaseHistoryEntity holds one day's records.
 * Group rows use a shared layout that is styled once from four resource ids and titled with the
 * date plus a suffix. Child rows use the subclass's layout and are bound through the abstract
 * getChildView, with a ViewHolder that caches view lookups. clearData and addData change the
 * groups and refresh the list. The list's group and child positions index straight into the groups
 * list.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录分组适配器：组 = 日期（BaseHistoryEntity.getDate() + 后缀），子项 = 当天的记录。
 * 组行由左图标、文字颜色、中间背景、右图标四个资源着色，展开时处于选中状态。
 */
public abstract class BaseChildAdapter<T> extends BaseExpandableListAdapter {

    protected Context context;
    private LayoutInflater inflater;
    private String suffix;
    /**
     * Applied only when a group row is first inflated; recycled rows keep the styling they already
     * have.
     */
    private int leftIconRes, textColorRes, middleIconRes, rightIconRes;
    /**
     * Default group layout, replaced only by the six-argument constructor.
     */
    private int groupLayoutId = R.layout.item_base_child_group;
    /**
     * Shared with subclasses, which may read the records directly.
     */
    protected List<BaseHistoryEntity<T>> groups = new ArrayList<>();

    public BaseChildAdapter(Context context, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        // An empty suffix, so group titles show only the date.
        this(context, "", leftIconRes, textColorRes, middleIconRes, rightIconRes);
    }

    public BaseChildAdapter(Context context, String suffix, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.suffix = suffix;
        this.leftIconRes = leftIconRes;
        this.textColorRes = textColorRes;
        this.middleIconRes = middleIconRes;
        this.rightIconRes = rightIconRes;
    }

    /**
     * groupLayoutId replaces the group row layout; it must hold the same view ids.
     */
    public BaseChildAdapter(Context context, int leftIconRes, int textColorRes, int middleIconRes, int rightIconRes, int groupLayoutId) {
        // Delegates with an empty suffix and then swaps the layout, so this constructor cannot
        // also set a suffix.
        this(context, leftIconRes, textColorRes, middleIconRes, rightIconRes);
        this.groupLayoutId = groupLayoutId;
    }

    /** 子项布局 */
    public abstract int getLayoutId();

    /** Binds child data into the inflated convertView and returns it. */
    public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewHolder viewHolder);

    public void clearData() {
        groups.clear();
        notifyDataSetChanged();
    }

    public void addData(List<BaseHistoryEntity<T>> data) {
        // A null list adds nothing but still refreshes. New groups go after the existing ones, so
        // callers clear first when replacing everything.
        if (data != null) {
            groups.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<T> data = groups.get(groupPosition).getData();
        // A group whose data is null counts as having no children.
        return data == null ? 0 : data.size();
    }

    @Override
    public BaseHistoryEntity<T> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids. Because hasStableIds returns false, the list does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The styling in this block runs only for new rows.
            convertView = inflater.inflate(groupLayoutId, parent, false);
            ((ImageView) convertView.findViewById(R.id.iv_group_left)).setImageResource(leftIconRes);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_group_title);
            titleView.setBackgroundResource(middleIconRes);
            // A colour state list lets the title colour follow the row's state, such as the
            // selected state set below.
            titleView.setTextColor(context.getResources().getColorStateList(textColorRes));
            ((ImageView) convertView.findViewById(R.id.iv_group_right)).setImageResource(rightIconRes);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_title)).setText(groups.get(groupPosition).getDate() + suffix);
        // The selectors show the expanded group through the selected state.
        convertView.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each new child row gets its own holder, stored as the view tag, and recycled rows reuse
        // it. So every child row must come from getLayoutId.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hands off to the subclass overload, which gets the holder in place of the parent.
        return getChildView(groupPosition, childPosition, isLastChild, convertView, holder);
    }

    /**
     * An inner class, created by this adapter for each child row.
     */
    public class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View findView(int id) {
            // Lookups are cached by id. An id that finds no view is stored as null, so it is
            // searched again on the next call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
