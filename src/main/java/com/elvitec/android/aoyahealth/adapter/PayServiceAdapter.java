/*
 * Lists a doctor's priced service periods and passes row clicks back to the owner through
 * OnPayServeClickListener. Each row shows the period label, the price and a selected mark taken
 * from the entity's checked flag, so the owner changes the selection by updating the entities and
 * having the rows bound again.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.PriceListItemEntity;

import java.util.List;

/**
 * 医生服务价目：期限、价格与选中状态；点击一行回调 payServeOnClick，view 的 tag 为行号。
 */
public class PayServiceAdapter extends BaseListAdapter<PriceListItemEntity> {

    public interface OnPayServeClickListener {
        void payServeOnClick(View v);
    }

    /**
     * Indexed by getPeriod(): 1, 2 and 3 give 年, 月 and 季度, so period 2 shows "一月"; a value below 0
     * or above 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] PERIOD_UNITS = {"", "年", "月", "季度"};
    /**
     * Called on every row click with no null check, so it must be set.
     */
    private OnPayServeClickListener listener;

    public PayServiceAdapter(Context context, OnPayServeClickListener listener, List<PriceListItemEntity> prices) {
        super(context, prices);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_pay_service;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter<PriceListItemEntity>.ViewHolder holder) {
        PriceListItemEntity price = list.get(position);
        ((TextView) holder.findViewById(R.id.tv_service_period)).setText("一" + PERIOD_UNITS[price.getPeriod()]);
        ((TextView) holder.findViewById(R.id.tv_service_price)).setText("￥" + price.getPrice());
        ((TextView) holder.findViewById(R.id.tv_service_checked)).setText(price.isChecked() ? "已选" : "");
        // The row's content view carries the position (convertView's tag is the holder).
        View content = holder.findViewById(R.id.ll_pay_service);
        // The listener reads this Integer tag from the clicked view to know which price row was
        // tapped; the third row, for example, carries 2.
        content.setTag(position);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.payServeOnClick(v);
            }
        });
        return convertView;
    }
}
