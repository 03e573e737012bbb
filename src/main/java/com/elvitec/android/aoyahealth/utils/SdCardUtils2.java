/*
 * Manages splash-screen images. saveSplashList records new items in the database, and updateSplash
 * downloads each recorded image not yet on disk into the splash folder under the app's external
 * files. getSplashBitmap decodes the image the database names for today. Downloads run
 * asynchronously on a shared client, so getSplashBitmap finds a file only after its download has
 * finished.
 */
package com.elvitec.android.aoyahealth.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.SplashImageTableItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 存储卡与启动页图片
 */
public class SdCardUtils2 {
    /**
     * One client is shared by all downloads, so they reuse its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File splashDir(Context context) {
        return new File(context.getExternalFilesDir(null), "splash");
    }

    /** 保存接口返回的启动页列表（已存在的图片名不重复保存） */
    public static void saveSplashList(Context context, List<SplashImageTableItem> list) {
        if (list == null) {
            return;
        }
        DataBaseManager db = DataBaseManager.getInstance();
        for (SplashImageTableItem item : list) {
            // Duplicates are judged by image name only; an item whose name already exists is
            // skipped even if its URL differs.
            if (!db.isSplashImageItemExists(item.getImageName())) {
                db.InsertSplashImageDataItem(item);
            }
        }
    }

    /** 下载表中尚未下载的启动页图片 */
    public static void updateSplash(Context context) {
        File dir = splashDir(context);
        dir.mkdirs();
        for (SplashImageTableItem item : DataBaseManager.getInstance().GetSplashListData()) {
            final File file = new File(dir, item.getImageName());
            // An existing file counts as downloaded, so a changed image under the same name is not
            // fetched again.
            if (file.exists() || TextUtils.isEmpty(item.getUrl())) {
                continue;
            }
            // The URL goes through serverUrl, so matching hosts are redirected to app.server.
            client.newCall(new Request.Builder().url(HttpUtils.serverUrl(item.getUrl())).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.log("splash download failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    // Bytes go to a .part file first and are renamed only after the whole body is
                    // copied. A file with the final name therefore means a complete download,
                    // which the exists check above relies on.
                    File part = new File(file.getPath() + ".part");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    part.renameTo(file);
                }
            });
        }
    }

    /** 今天的启动页图片，没有时为 null */
    public static Bitmap getSplashBitmap(Context context) {
        String name = DataBaseManager.getInstance().getTodaySplashItem();
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(splashDir(context), name);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
