/*
 * Keeps at most one ProgressDialog in a static field. Each show first dismisses and forgets the
 * previous dialog, then creates and shows a new one bound to the given context.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * 加载对话框，同一时间只显示一个
 */
public class LoadingDialogUtils {
    private static ProgressDialog dialog;

    public static void show(Context context, boolean cancelable, String msg) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.show();
    }

    /** 有提示文字时显示可取消的加载框 */
    public static void show(String msg, Context context) {
        // An empty or null message shows nothing and leaves any current dialog in place.
        if (!TextUtils.isEmpty(msg)) {
            show(context, true, msg);
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException e) {
                    // 所属窗口已销毁
                }
            }
            // Cleared even when dismiss threw or the dialog was already hidden, so a later call
            // never reuses a stale dialog.
            dialog = null;
        }
    }

    /** 获得金豆的提示 */
    public static void showPointDialog(String points, Context context) {
        new AlertDialog.Builder(context)
                .setMessage("恭喜您获得" + points + "个金豆")
                .setPositiveButton("确定", null)
                .show();
    }
}
