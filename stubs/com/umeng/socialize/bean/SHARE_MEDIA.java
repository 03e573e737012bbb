// Stand-in for Umeng socialize's bean.SHARE_MEDIA: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only two platforms, unlike Umeng's enum, which lists many.
     */
    WEIXIN, QQ
}
