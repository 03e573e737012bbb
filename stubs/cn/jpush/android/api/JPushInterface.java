// Stand-in for the JPush SDK's JPushInterface: no push service; it keeps only the stopped flag and names
// the custom-message broadcast.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** The broadcast of a custom message, with its content and its extras (a JSON object). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean pushStopped;

    /** No push service registers this device, so there is no id yet. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    /**
     * Only the flag changes here; the JPush SDK also stops or restarts receiving pushes.
     */
    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }
}
