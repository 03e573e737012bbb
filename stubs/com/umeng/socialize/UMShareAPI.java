// Stand-in for Umeng socialize's UMShareAPI: no third-party app is installed, so no sign-in runs.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The result is ignored here; Umeng's UMShareAPI passes it on to the platform's sign-in
     * handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        return new UMSSOHandler();
    }

    /** Without the platform's app there is no user info: reports an error. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, 2, new IllegalStateException(platform + " not installed"));
    }
}
