/*
 * Binds a list of stored accounts to rows showing user name, nickname, avatar, VIP badge, a
 * logged-in marker and an optional delete button. The adapter works directly on the caller's list.
 * replaceAccounts and removeAccount refresh the view, while addAccounts and clearAccounts change
 * the list without a refresh. setDeleteVisible toggles the delete buttons on every row except the
 * logged-in account's. Tapping a delete button only reports the row position to the
 * OnDeleteListener; the adapter removes nothing on that tap.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.view.CircleImageView;

import java.util.List;

/**
 * 更多：账号管理的列表显示
 */
public class AccountListAdapter extends BaseAdapter {
    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
        public TextView userNameView;
        public TextView nickNameView;
        public ImageView loggedInIcon;
        public ImageView deleteButton;
        public ImageView headImage;
        public ImageView vipIcon;
        View divider;
    }
    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface OnDeleteListener {
        public void onDelete(int position);
    }
    private Activity activity;
    private KYunHealthApplication app;
    private LayoutInflater inflater;
    private List<AccountTableItem> accounts;
    private OnDeleteListener listener;
    /**
     * Starts false, so delete buttons stay hidden until setDeleteVisible(true) is called.
     */
    private boolean deleteVisible = false;

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    /**
     * The context must be an Activity because it is cast to one; any other Context throws
     * ClassCastException here. The list is kept by reference, not copied.
     */
    public AccountListAdapter(Context act, List<AccountTableItem> accounts) {
        this.activity = (Activity) act;
        this.inflater = LayoutInflater.from(act);
        this.accounts = accounts;
        this.app = KYunHealthApplication.getInstance();
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public void setDeleteVisible(boolean visibility) {
        this.deleteVisible = visibility;
        this.notifyDataSetChanged();
    }

    /**
     * Changes the flag without notifyDataSetChanged, so rows already on screen keep their old
     * button state until they are next bound.
     */
    public void setDeleteVisibleSilently(boolean vis) {
        this.deleteVisible = vis;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged for the appended rows to appear.
     */
    public void addAccounts(List<AccountTableItem> appendedItems) {
        this.accounts.addAll(appendedItems);
    }

    /**
     * Clears before copying, so passing the adapter's own list would leave it empty.
     */
    public void replaceAccounts(List<AccountTableItem> replacedItems) {
        this.accounts.clear();
        this.accounts.addAll(replacedItems);
        this.notifyDataSetChanged();
    }

    /**
     * Is silent, like addAccounts, so a refresh must follow.
     */
    public void clearAccounts() {
        this.accounts.clear();
    }

    @Override
    public int getCount() {
        return this.accounts.size();
    }

    public AccountTableItem getAccount(int pos) {
        return this.accounts.get(pos);
    }

    /**
     * Later rows shift up by one, and the refresh rebinds them so their click listeners get the
     * new positions.
     */
    public void removeAccount(int pos) {
        this.accounts.remove(pos);
        this.notifyDataSetChanged();
    }

    /**
     * Uses the row position as the id, so ids are not stable across removals.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This final copy is captured by the delete click listener. Each bind sets a fresh
        // listener, so it matches the row's current position.
        final int _pos = position;
        ViewHolder h = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.kyun_view_more_account_manage_list_item, null);
            h = new ViewHolder();
            h.userNameView = (TextView) convertView
                    .findViewById(R.id.ky_more_account_manage_user_name);
            h.nickNameView = (TextView) convertView.findViewById(R.id.ky_more_account_manage_nick_name);
            h.loggedInIcon = (ImageView) convertView
                    .findViewById(R.id.ky_more_account_manage_logined_img);
            h.deleteButton = (ImageView) convertView
                    .findViewById(R.id.ky_more_account_manage_del);
            h.headImage = (CircleImageView) convertView.findViewById(R.id.imgView_account_manage_head);
            h.vipIcon = (ImageView) convertView.findViewById(R.id.imgView_account_manage_vip);
            h.divider = convertView.findViewById(R.id.view_gap_account_manage);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // The logged-in account never shows a delete button, whatever deleteVisible says.
        // app.getLoginUserId() must not be null here, or equals throws.
        if (this.app.getLoginUserId().equals(accounts.get(position).getUserId())) {
            h.loggedInIcon.setVisibility(View.VISIBLE);
            h.deleteButton.setVisibility(View.GONE);
        } else {
            h.loggedInIcon.setVisibility(View.GONE);
            if (this.deleteVisible) {
                h.deleteButton.setVisibility(View.VISIBLE);
            } else {
                h.deleteButton.setVisibility(View.GONE);
            }
        }

        // With no listener set, no click listener is attached to the delete button.
        if (this.listener != null) {
            h.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onDelete(_pos);
                }

            });
        }
        h.userNameView
                .setText(this.accounts.get(position).getUserName());
        h.nickNameView.setText(accounts.get(position).getNickName());

        //添加头像的显示
        if (!TextUtils.isEmpty(accounts.get(position).getHeadImg())) {
            // Glide is given the application context, so the load follows the application's
            // lifecycle rather than the activity's.
            Glide.with(this.activity.getApplicationContext()).load(accounts.get(position).getHeadImg()).placeholder(R.drawable.home_consultant_icon_head04).centerCrop().into(h.headImage);
        } else {
            // A null or empty head image loads the default drawable directly, replacing any avatar
            // left on a recycled row.
            Glide.with(this.activity.getApplicationContext()).load(Integer.valueOf(R.drawable.home_consultant_icon_head04)).into(h.headImage);
        }

        //VIP的显示判断
        if ("0".equals(accounts.get(position).getIsVip())) {
            Drawable vip = this.activity.getApplicationContext().getResources().getDrawable(R.drawable.icon_vip);
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // badge would have zero size.
            vip.setBounds(0, 0, vip.getMinimumWidth(), vip.getMinimumHeight());
            h.nickNameView.setCompoundDrawables(null, null, vip, null);
        } else {
            // Is cleared explicitly because a recycled row may still carry a previous account's
            // badge.
            h.nickNameView.setCompoundDrawables(null, null, null, null);
        }
        // Hides the divider only under the last row; for example, with 3 accounts, position 2 has
        // none.
        if (position == getCount() - 1) {
            h.divider.setVisibility(View.GONE);
        } else {
            h.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
