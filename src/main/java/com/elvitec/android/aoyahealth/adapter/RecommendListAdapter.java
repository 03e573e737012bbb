/*
 * Shows recommended articles with title, cover image, summary and read count, plus a delete icon
 * per row in edit mode. Edit mode is read from the application singleton on each bind: when its
 * edit state is "1", the icon appears and a tap reports the row position to OnItemDeleteListener.
 * The adapter holds the caller's list, and removeRecommendation deletes from it and refreshes the
 * rows.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.RecommendEntity;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多：推荐列表适配器
 */

public class RecommendListAdapter extends BaseAdapter implements View.OnClickListener {

    public class ViewHolder {
        public  TextView titleView;
        public  ImageView coverImage;
        public  TextView summaryView;
        public  TextView readCountView;
        public ImageView deleteIcon;
        public View divider;
    }

    /**
     * Is called with the tapped row's position; the adapter removes nothing itself on that tap.
     */
    public interface OnItemDeleteListener{
        public void onItemDelete(int pos);
    }
    /**
     * Must be set before edit mode is entered, because a tap on a delete icon calls it without a
     * null check.
     */
    protected OnItemDeleteListener listener;

    private KYunHealthApplication app;

    private Context context;
    private List<RecommendEntity> recommendations;
    private RecommendEntity currentEntity;

    /**
     * Stores the list by reference, so removals made here are visible to the caller.
     */
    public RecommendListAdapter(Context context,List<RecommendEntity> recommendations){
        this.recommendations = new ArrayList<>();
        this.context = context;
        this.recommendations = recommendations;
    }

    protected void showDeleteConfirmDialog(){
        final ConfirmDialog2 dialog = new ConfirmDialog2(context);
        dialog.setTitleText("");
        dialog.setMessageText(this.context.getString(R.string.toast_delete));
        dialog.setCancelText(this.context.getString(R.string.cancel));
        dialog.setConfirmText(this.context.getString(R.string.ok));
        dialog.show();
        dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 confirmDialog) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 confirmDialog) {
                dialog.dismiss();
            }
        });
    }
    @Override
    public int getCount() {
        return recommendations.size();
    }

    /**
     * Returns the position itself, not the RecommendEntity, so a caller of getItem must look the
     * entity up from its own list.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Is fetched on each bind so the edit state is read fresh whenever rows are drawn; a
        // change in that state shows only after notifyDataSetChanged.
        app = KYunHealthApplication.getInstance();
        ViewHolder h = null;
        //assign view
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.find_tuijian_lv_item, null);

            h = new ViewHolder();
            h.divider = convertView.findViewById(R.id.view);
            h.titleView = (TextView) convertView.findViewById(R.id.tv_tuijian_title);
            h.coverImage = (ImageView) convertView.findViewById(R.id.iv_tuijian);
            h.summaryView = (TextView) convertView.findViewById(R.id.tuijian_message);
            h.readCountView = (TextView) convertView.findViewById(R.id.tv_read_number);
            h.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);

            convertView.setTag(h);
        }else{
            h = (ViewHolder) convertView.getTag();
        }

        //assign data
        h.titleView.setText(recommendations.get(position).getTitle());

        //add image
        Glide.with(context).load(recommendations.get(position).getImageUrl()).placeholder(R.drawable.home_img_assess).into(h.coverImage);

        //add summary
        if(!StringUtils.isEmpty(recommendations.get(position).getSummary())){
            h.summaryView.setText(recommendations.get(position).getSummary());
        }else{
            // Is cleared so a recycled row does not keep the previous item's summary.
            h.summaryView.setText("");
        }

        h.readCountView.setText(recommendations.get(position).getPageView());

        //delete icon
        if ("1".equals(app.getEditState())) {
            h.deleteIcon.setVisibility(View.VISIBLE);
            h.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time. It stays correct because every bind in
                    // edit mode replaces this listener.
                    listener.onItemDelete(position);
                }
            });
        } else{
            h.deleteIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }
    public  void setOnItemDeleteListener(OnItemDeleteListener listener){
        this.listener = listener;
    }

    /**
     * position must be within the list, or List.remove throws. Later items shift up, and the
     * refresh rebinds their rows so later delete taps report the new positions.
     */
    public void removeRecommendation(int position){
        this.recommendations.remove(position);
        this.notifyDataSetChanged();
    }
}
