/*
 * Both methods return at once without using their arguments, so ShareUtil.share continues straight
 * to its callback.
 */
package com.elvitec.android.aoyahealth.utils;

import android.content.Context;

import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享入口。友盟分享面板在本工程中没有实现（替身），调用方照常继续。
 */
public class ShareUtils {

    public static void share(Context context, UMImage image, String typeCode) {
    }

    /** 页面恢复时重置分享状态 */
    public static void reset() {
    }
}
