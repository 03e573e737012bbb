/*
 * Lists doctor title entries for the title filter on the doctor search screen and highlights one
 * selected row by swapping its background and text colors. The constructor inserts a "不限" entry
 * with an empty value at index 0 of the caller's list, so row 0 is that entry and every caller
 * item moves down one row. setSelectedPosition only records the index, so callers must call
 * notifyDataSetChanged for the rows to be redrawn.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.DoctorTitleDeparmentEntity;

import java.util.List;

/**
 * 搜索医生界面，医生职称Listview的适配器
 * */
public class TitleAdapter extends BaseAdapter {
    private Context context;// 上下文对象
    private List<DoctorTitleDeparmentEntity> titles;// 存放所有职称的列表
    private int selectedPosition = 0;// 选中的位置

    public TitleAdapter(Context context, List<DoctorTitleDeparmentEntity> titles) {
        this.context = context;
        // This inserts into the caller's own list, so the caller sees the entry too, and a second
        // adapter built on the same list adds a second copy.
        titles.add(0, new DoctorTitleDeparmentEntity("不限", "", "", false));
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entity itself, while getItemId returns 0 for every row.
        return getTitleAt(position);
    }

    public DoctorTitleDeparmentEntity getTitleAt(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_title_listview_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_popup_doctor_listitem_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background and the text color, so a recycled view never keeps the
        // highlight of its old position.
        if (position == selectedPosition) {
            holder.nameView.setBackgroundResource(R.color.login_btn_color_pressed);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.actionbar_background_start));
        } else {
            holder.nameView.setBackgroundResource(R.color.actionbar_background_start);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.ky_color_search_doctor_region_normal));
        }
        holder.nameView.setText(titles.get(position).getText());
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ViewHolder {
        TextView nameView;
    }
}
