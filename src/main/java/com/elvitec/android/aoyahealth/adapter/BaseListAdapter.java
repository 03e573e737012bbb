/*
 * Plain list adapter. Rows come from the subclass's layout, are reused through a ViewHolder kept
 * in the view tag, and are bound by the abstract getView overload. The list is held by reference
 * and replaced whole through setData.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器模板：子类给出行布局并绑定 list 中的数据；list 可为 null（无行）。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        // Stored as given. Changes made later to the same list show after the next
        // notifyDataSetChanged.
        this.list = list;
    }

    /** Replaces the rows and refreshes. */
    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public abstract int getLayoutId();

    /** Binds row data into the inflated convertView and returns it. */
    public abstract View getView(int position, View convertView, ViewHolder holder);

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when there is no row to recycle; a recycled row keeps its holder in
            // the tag.
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hands off to the subclass overload with the row's holder.
        return getView(position, convertView, holder);
    }

    public class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public View findViewById(int id) {
            View view = views.get(id);
            // A view that is not found is cached as null, so the next call for that id searches
            // again.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
