/*
 * Feeds department entries into a ListView and marks one selected row with a white background and
 * a tick icon on the right. The constructor inserts a "全部科室" entry with value "-1" at index 0 of
 * the caller's list, so row 0 is that entry and every caller item moves down one row.
 * setSelectedPosition only records the index, so callers must call notifyDataSetChanged for the
 * rows to be redrawn.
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
 * 搜索医生界面，医生科室Listview的适配器
 * */
public class DepartmentAdapter extends BaseAdapter {
	private Context context;// 上下文对象
	private List<DoctorTitleDeparmentEntity> departments;// 存放所有科室的列表
	private int selectedPosition = 0;// 选中的位置

	public DepartmentAdapter(Context context,
							 List<DoctorTitleDeparmentEntity> departments) {
		this.context = context;
		// This inserts into the caller's own list, so the caller sees the extra entry too, and
		// building a second adapter on the same list adds a second copy.
		departments.add(0, new DoctorTitleDeparmentEntity("全部科室", "-1", "", false));
		this.departments = departments;
	}

	@Override
	public int getCount() {
		return departments == null ? 0 : departments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.popup_left_listview_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.left_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background and the drawable because a recycled row keeps whatever
		// its previous position left on it.
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.color.default_white);
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					R.drawable.icon_listitem_search_doctor_tick,
					0);
		} else {
			convertView
					.setBackgroundResource(R.color.ky_color_search_doctor_region_unselected);
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(
					0,
					0,
					0,
					0);
		}
		holder.nameView.setText(departments.get(position).getText());
		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
}
