/*
 * Lists the logged-in user's notification messages stored on the device, with unread ones in bold
 * and the time below. The list is read from DataBaseManager when the views are built. Tapping a
 * message that is still unread clears its mark, both in memory and in the database, redraws the
 * list and sends a local broadcast so other screens can recount unread items. Any tap on a message
 * with a link then opens that link in WebViewActivity.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.NotiMessageTableItem;

/**
 * 我的消息：本机保存的推送消息（未读加粗）。点开一条标为已读、广播未读数变化，有链接时打开网页。
 */
public class MyMessageActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    private ArrayAdapter<NotiMessageTableItem> messageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_message;
    }

    @Override
    protected String getScreenTitle() {
        return "我的消息";
    }

    @Override
    protected void initViews() {
        ListView listView = (ListView) findViewById(R.id.listview_my_message);
        // The simple_list_item_2 layout gives text1 for the content and text2 for the date.
        // getView overwrites text1 because ArrayAdapter's own getView fills it with the item's
        // toString().
        messageAdapter = new ArrayAdapter<NotiMessageTableItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1,
                DataBaseManager.getInstance().getNotiMessageListData(KYunHealthApplication.getInstance().getLoginUserId())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                NotiMessageTableItem item = getItem(position);
                TextView content = (TextView) view.findViewById(android.R.id.text1);
                content.setText(item.getContent());
                // The typeface is set in both directions because rows are recycled. A reused bold
                // row would otherwise stay bold for a message already read.
                content.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) view.findViewById(android.R.id.text2)).setText(DateFormat.format("yyyy-MM-dd HH:mm", item.getDate()));
                return view;
            }
        };
        listView.setAdapter(messageAdapter);
        listView.setEmptyView(findViewById(R.id.tv_my_message_empty));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotiMessageTableItem item = messageAdapter.getItem(position);
        // Only an unread message causes the database write and the broadcast, so tapping a read
        // message sends nothing.
        if (item.isUnread()) {
            item.setUnread(false);
            DataBaseManager.getInstance().UpdateNotiMessageIsUnread(item);
            messageAdapter.notifyDataSetChanged();
            // Receivers must register for exactly this action string to refresh their unread
            // count.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvitec.android.aoyahealth.unreadCount"));
        }
        if (!TextUtils.isEmpty(item.getUrl())) {
            // WebViewActivity reads the link and the page title from the "url" and "title" extras.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", item.getUrl());
            intent.putExtra("title", "消息详情");
            startActivity(intent);
        }
    }
}
