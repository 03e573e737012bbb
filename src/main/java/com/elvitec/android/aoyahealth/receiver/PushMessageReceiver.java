/*
 * Handles only custom-message broadcasts, and only while someone is logged in. The extras JSON is
 * parsed into a string map from which module, url and groupId are read. The message text, current
 * time and user id fill the rest of a new unread item. The item is inserted before a local
 * broadcast tells listeners that the unread count changed.
 */
package com.elvitec.android.aoyahealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.NotiMessageTableItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送服务的自定义消息：存为登录用户的一条未读消息（我的消息），并广播未读数变化。
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String userId = KYunHealthApplication.getInstance().getLoginUserId();
        // Without a logged-in user the message is dropped, because every stored item is tied to a
        // user id.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || TextUtils.isEmpty(userId)) {
            return;
        }
        Map<String, String> extras = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA),
                new TypeToken<Map<String, String>>() {
                }.getType());
        // Gson returns null for a null or empty extras string. Substituting an empty map leaves
        // module, url and groupId null instead of throwing.
        if (extras == null) {
            extras = new HashMap<>();
        }
        NotiMessageTableItem item = new NotiMessageTableItem();
        item.setUserId(userId);
        item.setDate(System.currentTimeMillis());
        item.setModule(extras.get("module"));
        item.setContent(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
        item.setUrl(extras.get("url"));
        item.setGroupId(extras.get("groupId"));
        item.setUnread(true);
        DataBaseManager.getInstance().InsertNotiMessageDataItem(item);
        // A local broadcast, so only receivers registered through LocalBroadcastManager in this
        // process see it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elvitec.android.aoyahealth.unreadCount"));
    }
}
