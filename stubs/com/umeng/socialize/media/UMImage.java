// Stand-in for Umeng socialize's media.UMImage: an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    /**
     * Keeps neither argument, unlike Umeng's UMImage, which holds the bitmap.
     */
    public UMImage(Context context, Bitmap bitmap) {
    }
}
