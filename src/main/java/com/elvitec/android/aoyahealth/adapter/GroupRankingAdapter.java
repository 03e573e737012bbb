/*
 * Shows a group's step ranking as ListView rows, each with an avatar, name, step count, rank badge
 * and like counter, and sends likes to the server. A tap on a row's like area picks a request by
 * rankType: "1" goes to the day endpoint, "2" to the week endpoint, and any other value to the
 * month endpoint. Each request sends the current user id and startDate. The reply updates the
 * tapped entity's like count, and it updates the counter text only if that view still shows the
 * tapped position. userId, startDate and rankType are fixed at construction, so a different period
 * needs a new adapter.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.GroupRunRankingListEntity;
import com.elvitec.android.aoyahealth.entity.LikeNumEntitiy;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.CircleImageView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class GroupRankingAdapter extends BaseAdapter{

    private Context context;
    private List<GroupRunRankingListEntity> rankings = new ArrayList<>();
    /**
     * userId is sent as the liker. startDate goes out as "date" for day and month likes and as
     * "startDate" for week likes. rankType selects which of the three like methods runs.
     */
    private String userId,startDate,rankType;

    /**
     * 构造函数
     * @param context
     * @param rankings
     */
    public GroupRankingAdapter(Context context, List<GroupRunRankingListEntity> rankings,String userId,String startDate,String rankType) {
        this.context = context;
        this.rankings = rankings;
        this.userId = userId;
        this.startDate = startDate;
        this.rankType = rankType;
    }

    /**
     * This only swaps the reference and does not notify, so the caller must call
     * notifyDataSetChanged.
     */
    public void setRankings(List<GroupRunRankingListEntity> rankings) {
        this.rankings = rankings;
    }

    /**
     * Empties the current list in place, which is the caller's own list when it came from the
     * constructor or from setRankings.
     */
    public void clearRankings(){
        rankings.clear();
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // 构建一个Holder
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_group_ranking_list,null);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.group_rangking_icon);
            holder.rankView = (TextView) convertView.findViewById(R.id.tv_group_ranking);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_rangking_name);
            holder.scoreView = (TextView) convertView.findViewById(R.id.group_ranking_score);
            holder.goodIcon = (ImageView) convertView.findViewById(R.id.group_ranking_good);
            holder.goodCountView = (TextView) convertView.findViewById(R.id.good_num);
            holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.ll_good);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupRunRankingListEntity ranking=rankings.get(position);
        // An empty avatar URL falls back to a bundled head image. Glide is given an image on every
        // bind, so a recycled row never keeps the previous user's picture.
        if(StringUtils.isEmpty(ranking.getAvatar())){
            com.bumptech.glide.Glide.with(context).load(R.drawable.home_consultant_icon_head04).into(holder.avatarView);
        }else {
            com.bumptech.glide.Glide.with(context).load(ranking.getAvatar()).into(holder.avatarView);
        }
        // From 10000 steps up, the count is shown in units of 10000 with two decimals that are
        // truncated, not rounded. For 123456: 123456/10000 = 12, 3456/1000 = 3 and 456/100 = 4,
        // which gives "12.34万步". Below 10000 the raw count is shown with "步".
        if (ranking.getRunSteps() >= 10000){
            String t1 = "";
            String t2 = "";
            String t3 = "";
            String t4 = "";
            t1 = t1 + ranking.getRunSteps() / 10000;
            t2 = t1 + ".";
            t3 = t2 + ranking.getRunSteps() % 10000 / 1000;
            t4 = t3 + ranking.getRunSteps() % 10000 % 1000 / 100;
            holder.scoreView.setText(t4 + "万步");
        }else {
            holder.scoreView.setText(ranking.getRunSteps() + "步");
        }
        holder.nameView.setText(ranking.getUserName());
        // An isLiked value of "0" selects the pressed praise icon and any other value selects the
        // normal one; the click handler writes "0" when a like is made.
        if ("0".equals(ranking.getIsLiked())){
            holder.goodIcon.setBackgroundResource(R.drawable.home_group_btn_praise_pressed);
        }else {
            holder.goodIcon.setBackgroundResource(R.drawable.home_group_btn_praise_normal);
        }
        holder.goodCountView.setText(ranking.getLikeNum() + "");
        // The position tag lets the asynchronous like callback check whether this recycled counter
        // still belongs to the tapped row before it rewrites the text.
        holder.goodCountView.setTag(position);
        // Entries with zero steps hide the rank badge and get a separate praise icon that replaces
        // the one set just above; the click handler also ignores them.
        if (ranking.getRunSteps() == 0){
            holder.rankView.setVisibility(View.GONE);
            holder.goodIcon.setBackgroundResource(R.drawable.home_group_btn_praise);
        } else {
            holder.rankView.setVisibility(View.VISIBLE);
            // Ranks 1 to 3 get their own badge images with white text, and every other rank gets
            // the normal badge with grey text.
            if (ranking.getRank() == 1){
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_01);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.default_white));
            }else if (ranking.getRank() == 2){
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_02);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.default_white));
            }else if (ranking.getRank() == 3){
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_03);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.default_white));
            }else {
                holder.rankView.setBackgroundResource(R.drawable.home_group_img_normal);
                holder.rankView.setTextColor(context.getResources().getColor(R.color.homePage_959595));
            }
            holder.rankView.setText(ranking.getRank() + "");
        }
        // The network is checked while the row is bound, not when it is tapped. Without a
        // connection the row loses its listener and a toast is shown for each row bound.
        if (NetworkUtils.isNetworkAvailable(context)){
            holder.goodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跑步步数为0的用户不能点赞
                    if (ranking.getRunSteps() != 0){
                        // The flag and icon switch to liked before the server answers. An entry
                        // already marked "0" skips this step but still sends the request below.
                        if (!"0".equals(ranking.getIsLiked())){
                            ranking.setIsLiked("0");
                            holder.goodIcon.setBackgroundResource(R.drawable.home_group_btn_praise_pressed);
                        }
                        if ("1".equals(rankType)){
                            likeDay(holder,ranking,position);
                        }else if ("2".equals(rankType)){
                            likeWeek(holder,ranking,position);
                        }else {
                            likeMonth(holder,ranking,position);
                        }
                    }
                }
            });
        }else {
            holder.goodLayout.setOnClickListener(null);
            ToastUtils.show(context,R.string.connect_failuer_toast);
        }
        return convertView;
    }

    /**
     * Sends a like for the month ranking. The like area stays unclickable until the request
     * answers, so repeated taps do not send duplicate requests, and both callback branches make it
     * clickable again. If no network is available at this point, nothing is sent.
     */
    private void likeMonth(final ViewHolder holder, final GroupRunRankingListEntity ranking, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)){
            holder.goodLayout.setClickable(false);
            HttpUtils.request("/group/rank/sport/month/like")
                    .addParams("groupUserId", ranking.getGroupUserId() + "")
                    .addParams("userId", userId)
                    .addParams("date", startDate)
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleLikeResponse(response,id);
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    holder.goodLayout.setClickable(true);
                    ToastUtils.show(context, R.string.default_toast_net_request_failed);
                }
                // Parses the reply as BaseEntity<LikeNumEntitiy>. Code "200" means success, and
                // its detail carries the new like count as a string; any other code shows the
                // server's description in a toast.
                public void handleLikeResponse(String response, int id) {
                    Gson g = new Gson();
                    BaseEntity<LikeNumEntitiy> baseEntity= g.fromJson(response,
                            new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                            }.getType());
                    if ("200".equals(baseEntity.getCode())) {
                        holder.goodLayout.setClickable(true);
                        LikeNumEntitiy likeNumEntitiy=baseEntity.getDetail();
                        // Only a counter still bound to the tapped position is rewritten. The
                        // entity is updated either way, so the new count appears when the row is
                        // bound again.
                        if ((int)holder.goodCountView.getTag() == position){
                            holder.goodCountView.setText(likeNumEntitiy.getLikeNum());
                        }
                        ranking.setLikeNum(Integer.parseInt(likeNumEntitiy.getLikeNum()));
                    }else {
                        holder.goodLayout.setClickable(true);
                        ToastUtils.show(context,baseEntity.getDescription());
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as likeMonth against the week endpoint; the one other difference is
     * that startDate goes out under "startDate" instead of "date".
     */
    private void likeWeek(final ViewHolder holder, final GroupRunRankingListEntity ranking, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)){
            holder.goodLayout.setClickable(false);
            HttpUtils.request("/group/rank/sport/week/like")
                    .addParams("groupUserId", ranking.getGroupUserId() + "")
                    .addParams("userId", userId)
                    .addParams("startDate", startDate)
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleLikeResponse(response,id);
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    holder.goodLayout.setClickable(true);
                    ToastUtils.show(context, R.string.default_toast_net_request_failed);
                }
                public void handleLikeResponse(String response, int id) {
                    Gson g = new Gson();
                    BaseEntity<LikeNumEntitiy> baseEntity= g.fromJson(response,
                            new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                            }.getType());
                    if ("200".equals(baseEntity.getCode())) {
                        holder.goodLayout.setClickable(true);
                        LikeNumEntitiy likeNumEntitiy=baseEntity.getDetail();
                        if ((int)holder.goodCountView.getTag() == position){
                            holder.goodCountView.setText(likeNumEntitiy.getLikeNum());
                        }
                        ranking.setLikeNum(Integer.parseInt(likeNumEntitiy.getLikeNum()));
                    }else {
                        holder.goodLayout.setClickable(true);
                        ToastUtils.show(context,baseEntity.getDescription());
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as likeMonth against the day endpoint, with startDate sent as "date".
     */
    private void likeDay(final ViewHolder holder, final GroupRunRankingListEntity ranking, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)){
            holder.goodLayout.setClickable(false);
            HttpUtils.request("/group/rank/sport/day/like")
                    .addParams("groupUserId", ranking.getGroupUserId() + "")
                    .addParams("userId", userId)
                    .addParams("date", startDate)
                    .build().execute(new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleLikeResponse(response,id);
                }
                @Override
                public void onError(Call call, Exception e, int id) {
                    holder.goodLayout.setClickable(true);
                    ToastUtils.show(context, R.string.default_toast_net_request_failed);
                }
                public void handleLikeResponse(String response, int id) {
                    Gson g = new Gson();
                    BaseEntity<LikeNumEntitiy> baseEntity= g.fromJson(response,
                            new TypeToken<BaseEntity<LikeNumEntitiy>>() {
                            }.getType());
                    if ("200".equals(baseEntity.getCode())) {
                        holder.goodLayout.setClickable(true);
                        LikeNumEntitiy likeNumEntitiy=baseEntity.getDetail();
                        if ((int)holder.goodCountView.getTag() == position){
                            holder.goodCountView.setText(likeNumEntitiy.getLikeNum());
                        }
                        ranking.setLikeNum(Integer.parseInt(likeNumEntitiy.getLikeNum()));
                    }else {
                        holder.goodLayout.setClickable(true);
                        ToastUtils.show(context,baseEntity.getDescription());
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views in the convertView tag, so findViewById runs only when a row is
     * first inflated.
     */
    public class ViewHolder {
        CircleImageView avatarView;
        TextView rankView,nameView,scoreView;
        ImageView goodIcon;
        TextView goodCountView;
        LinearLayout goodLayout;
    }
}
