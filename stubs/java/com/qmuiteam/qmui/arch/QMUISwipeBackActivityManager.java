// Stand-in for QMUI arch's QMUISwipeBackActivityManager (not served by any registry here): init only; swipe-back is
// not rebuilt.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public class QMUISwipeBackActivityManager {

    /**
     * Empty here; QMUI's init registers lifecycle callbacks to track the open activities.
     */
    public static void init(Application application) {
    }
}
