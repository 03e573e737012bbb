/*
 * Shows a version-update dialog built from values held by KYunHealthApplication. show checks the
 * has-new flag, and showUpdateDialog builds the dialog on an Activity. Its positive button opens
 * the update URL after serverUrl rewriting.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvitec.android.aoyahealth.KYunHealthApplication;

/**
 * 启动时及“关于”页的版本更新提示
 */
public class StartupDialogUtils {

    /** 有新版本时（hasNew 为 "0"）提示更新 */
    public static void show(Activity activity) {
        if ("0".equals(KYunHealthApplication.getInstance().getUpdateHasNew())) {
            showUpdateDialog(activity);
        }
    }

    /** 非 Activity 的 context 使用栈顶 Activity 显示 */
    public static void showUpdateDialog(Context context) {
        // A dialog needs an Activity window, so other contexts fall back to AppManager's current
        // Activity; when there is none, nothing is shown.
        final Activity activity = context instanceof Activity ? (Activity) context
                : AppManager.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        final KYunHealthApplication app = KYunHealthApplication.getInstance();
        // A force value of "0" makes the dialog non-cancelable and leaves out the later button, so
        // only the update action remains.
        boolean force = "0".equals(app.getUpdateForce());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(app.getUpdateContent())
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpUtils.serverUrl(app.getUpdateUrl())));
                    activity.startActivity(intent);
                });
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
