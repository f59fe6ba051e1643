/*
 * Shows short or long toasts through the application context, so callers need no activity; a null
 * or empty message shows nothing.
 */
package com.ralrarel.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralrarel.base.BaseApplication;

public class ToastUtils {
    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(BaseApplication.Companion.get(), msg, duration).show();
    }
}
