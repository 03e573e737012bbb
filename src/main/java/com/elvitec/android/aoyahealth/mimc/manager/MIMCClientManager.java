/*
 * Eagerly built singleton holding the current MIMCUser. Only classes in this package can set the
 * user, as MIMCUserManager.createUser does, and reset clears it.
 */
package com.elvitec.android.aoyahealth.mimc.manager;

import com.xiaomi.mimc.MIMCUser;

/**
 * 小米即时通讯客户端：持有当前登录的 MIMCUser
 */
public class MIMCClientManager {
    private static final MIMCClientManager instance = new MIMCClientManager();
    private MIMCUser user;

    public static MIMCClientManager getInstance() {
        return instance;
    }

    void setUser(MIMCUser user) {
        this.user = user;
    }

    /** 退出或切换账号时释放当前用户 */
    public void reset() {
        user = null;
    }
}
