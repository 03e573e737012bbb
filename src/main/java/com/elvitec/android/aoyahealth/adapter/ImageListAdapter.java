/*
 * Binds ImageItem entries to thumbnails loaded with Glide, plus a selected or unselected tick
 * icon, reusing rows through a ViewHolder kept in the view tag. The loadImages flag lets a caller
 * refresh the rows without reloading images: setLoadImages(false) triggers a redraw, and getView
 * turns the flag back on when it binds the last position.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.image.ImageItem;

import java.io.File;
import java.util.List;

/**
 * 图片列表适配器
 */
public class ImageListAdapter extends BaseAdapter {
    private Context context;
    private List<ImageItem> items;//所有的图片
    /**
     * Read and reset inside getView; the reset comes only when the last position is bound, so it
     * holds for a whole pass over the list.
     */
    private boolean loadImages = true;//列表是否需要重新加载


    public ImageListAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setLoadImages(boolean loadImages){
        this.loadImages = loadImages;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_list, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.selectedTag = (ImageView) convertView.findViewById(R.id.selected_tag);
            viewHolder.selectedBg = (TextView) convertView.findViewById(R.id.image_selected_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = items.get(position);

        if(loadImages){
            // Loads only when the file exists; otherwise a recycled row keeps whatever image it
            // showed before.
            File file = new File(item.imagePath);
            if (file.exists()) {
                com.bumptech.glide.Glide.with(context).load(item.imagePath).placeholder(R.drawable.pic_tianjia_suolve).into(viewHolder.image);
            }

            // Clears Glide's memory cache after each bound row while loading is on.
            com.bumptech.glide.Glide.get(context).clearMemory();
        }

        // With 10 items, binding position 9 turns loading back on for later redraws.
        if (position == (items.size()-1)) {
            loadImages = true;
        }

        // The tick icon follows each item's isSelected on every bind, whatever loadImages is.
        if (item.isSelected) {
            viewHolder.selectedTag.setImageDrawable(context.getResources().getDrawable(R.drawable.login_btn_choose_pressed));
        } else {
            viewHolder.selectedTag.setImageDrawable(context.getResources().getDrawable(R.drawable.login_btn_choose_normal));
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public ImageView selectedTag;
        public TextView selectedBg;
    }
}
