/*
 * Opens an activity by class name. When no user is logged in, it opens LoginActivity instead,
 * passing a LoginCarrier with the target and extras under INTERCEPTOR_INVOKER. extras may be null:
 * it is copied only when present, and the carrier receives it as given.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.activity.LoginActivity;

/**
 * 按类名打开页面；未登录时先进入登录页，登录后再打开目标页
 */
public class ActivityNavigator {

    public static void startByClassName(Activity activity, String className, Bundle extras) {
        Intent intent = new Intent();
        // A null or empty user id counts as logged out.
        if (TextUtils.isEmpty(KYunHealthApplication.getInstance().getLoginUserId())) {
            intent.setClass(activity, LoginActivity.class);
            intent.putExtra("INTERCEPTOR_INVOKER", new LoginCarrier(className, extras));
        } else {
            intent.setClassName(activity, className);
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        activity.startActivity(intent);
    }
}
