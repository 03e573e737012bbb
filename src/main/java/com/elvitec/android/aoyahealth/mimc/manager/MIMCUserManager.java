/*
 * Builds a MIMCUser for a user id, using the app cache directory as its storage path. It then
 * registers that user as MIMCClientManager's current user, replacing any earlier one.
 */
package com.elvitec.android.aoyahealth.mimc.manager;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.xiaomi.mimc.MIMCUser;

/**
 * 创建小米即时通讯用户
 */
public class MIMCUserManager {
    private static final MIMCUserManager instance = new MIMCUserManager();

    public static MIMCUserManager getInstance() {
        return instance;
    }

    /** 以用户 id 创建 MIMCUser，并作为客户端的当前用户 */
    public MIMCUser createUser(String userId, String token) {
        MIMCUser user = MIMCUser.newInstance(userId,
                KYunHealthApplication.getInstance().getCacheDir().getAbsolutePath());
        // Registration happens before the return, so callers already find the client switched to
        // the new user.
        MIMCClientManager.getInstance().setUser(user);
        return user;
    }
}
