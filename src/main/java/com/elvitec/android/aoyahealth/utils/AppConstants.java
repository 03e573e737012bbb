/*
 * SharedPreferences keys shared across modules. Changing a value leaves data stored under the old
 * key unread.
 */
package com.elvitec.android.aoyahealth.utils;

/**
 * SharedPreferences 的键
 */
public class AppConstants {
    /** 当前登录用户的 id */
    public static final String USER_ID = "userId";
    /** 绑定的体脂秤类型 "LSFit"/"RyFit" */
    public static final String BIND_FAT_DEVICE_TYPE = "bindFatDeviceType";
    /** 绑定的枕头地址与设备号 */
    public static final String KEY_PILLOW_ADDRESS = "pillowAddress";
    public static final String KEY_PILLOW_DEVICE_ID = "pillowDeviceId";
    /** 绑定的手环品牌与设备号 */
    public static final String BAND_BRAND = "bandBrand";
    public static final String BAND_DEVICE_ID = "bandDeviceId";
}
