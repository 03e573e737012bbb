/*
 * Fixes a photo folder under external storage, creates it on init, and launches the camera with an
 * output Uri. From Android N a FileProvider content Uri is used instead of a file Uri.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 拍照与头像图片目录
 */
public class PhotoUtils {
    private static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/KYunHealth/photo";

    public static void init() {
        new File(PHOTO_DIR).mkdirs();
    }

    public static String getPhotoDirPath() {
        return PHOTO_DIR;
    }

    /** Android 7.0 起通过 FileProvider（authority: 包名 + ".fileprovider"）提供文件 */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Requires a FileProvider declared with this authority whose paths cover the file;
            // otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** 打开相机，照片写入 output */
    public static void openCamera(Activity activity, File output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(activity, output));
        // Lets the camera app write the photo through the content Uri; without the write grant it
        // cannot save to output.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
