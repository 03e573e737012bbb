/*
 * Shows a group's health score ranking, one row per member with rank, name and score. The list
 * order is used as given and is not sorted here.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.GroupHealthRankingListEntity;

import java.util.List;

/**
 * 群组健康分排名：名次、姓名、分数。
 */
public class HealthRankingAdapter extends BaseListAdapter<GroupHealthRankingListEntity> {

    public HealthRankingAdapter(Context context, List<GroupHealthRankingListEntity> rankings, String userId) {
        super(context, rankings);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_health_ranking;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter<GroupHealthRankingListEntity>.ViewHolder holder) {
        // The score gets the 分 suffix, so 86 becomes "86分"; the rank and the name are passed to
        // setText as the entity returns them.
        GroupHealthRankingListEntity ranking = list.get(position);
        ((TextView) holder.findViewById(R.id.tv_health_rank)).setText(ranking.getRank());
        ((TextView) holder.findViewById(R.id.tv_health_rank_name)).setText(ranking.getUserName());
        ((TextView) holder.findViewById(R.id.tv_health_rank_score)).setText(ranking.getScore() + "分");
        return convertView;
    }
}
