package com.elvitec.android.aoyahealth;

/**
 * Each permission string is prefixed with this package name, com.elvitec.android.aoyahealth.
 */
public final class PermissionConstants {
    public static final class Permissions{
        public static final String MIPUSH_RECEIVE_PERMISSION = "com.elvitec.android.aoyahealth.permission.MIPUSH_RECEIVE";

        public static final String JPUSH_MESSAGE_PERMISSION
                = "com.elvitec.android.aoyahealth.permission.JPUSH_MESSAGE";


    }
}
