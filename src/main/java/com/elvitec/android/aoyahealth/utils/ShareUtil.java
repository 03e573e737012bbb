/*
 * Captures a view into an ARGB bitmap, saves it as a JPEG in the share folder, and hands the
 * bitmap to ShareUtils.share. The callback fires afterwards whether or not the capture succeeded.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图分享：截取界面、保存图片并交给友盟分享
 */
public class ShareUtil {
    /** 分享图片目录，以 / 结尾 */
    public static String sharePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/KYunHealth/share/";

    public interface ShareCallback {
        void onComplete();
    }

    public static void init() {
        new File(sharePath).mkdirs();
    }

    /** 截取视图（如 WebView）的当前画面，尺寸为 0 时返回 null */
    public static Bitmap captureWebView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing onto a canvas backed by the bitmap renders the view's current content at its
        // laid-out size. A view not yet laid out has zero size and returns null above.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 of 100. A failure to open the file is only printed, so share still
            // goes ahead with the in-memory bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 截取 shotView 后分享 */
    public static void share(Activity activity, View shotView, String text, String typeCode, ShareCallback callback) {
        Bitmap bitmap = captureWebView(shotView);
        if (bitmap != null) {
            saveBitmap(bitmap, new File(sharePath + "share_img_temp.jpg"));
            ShareUtils.share(activity, new UMImage(activity, bitmap), typeCode);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }
}
