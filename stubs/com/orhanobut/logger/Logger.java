// Stand-in for orhanobut Logger: debug lines go to android.util.Log.
package com.orhanobut.logger;

import android.util.Log;

public class Logger {
    public static void d(String message, Object... args) {
        // This is one plain Log.d line, without orhanobut Logger's default borders, thread line
        // and call-site lines.
        Log.d("PRETTY_LOGGER", args.length == 0 ? message : String.format(message, args));
    }
}
