// Stand-in for OkGo's OkLogger (not served by any registry here): the two log calls the app makes, to android.util.Log.
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    private static final String TAG = "OkGo";

    /**
     * Unlike OkGo's OkLogger, this stub has no on/off switch; OkGo's logs only while logging is
     * enabled.
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
