/*
 * Hands the session's collected user list to the callback. An empty or null list is only logged.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.core.log.model.LogMessageType;

import java.util.ArrayList;

class UserListCallbackTask implements Runnable {
    final PairDeviceHandler session;

    UserListCallbackTask(PairDeviceHandler session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (this.session.userList == null || this.session.userList.size() == 0) {
            this.session.handleMessage(this.session.createInfo(this.session.deviceKey, "failed to callback device user list,is null." + this.session.userList, LogMessageType.Warning_Message, null, true));
            return;
        }
        // The callback receives a copy, and the session then starts a fresh empty list, so later
        // additions do not change what was delivered.
        ArrayList userList = new ArrayList<>(this.session.userList);
        this.session.handleMessage(this.session.createInfo(this.session.deviceKey, "callback device user list:" + this.session.userList.toString(), LogMessageType.Warning_Message, null, true));
        this.session.getCallback().onListData(this.session.deviceKey, userList);
        this.session.userList = new ArrayList();
    }
}
