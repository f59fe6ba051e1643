// Stand-in for QMUI arch's QMUIActivity (not served by any registry here): a plain AppCompatActivity with the hook
// BaseActivity overrides; swipe-back is not rebuilt.
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {

    /** Start offset of the previous screen during swipe-back; unused here. */
    protected int backViewInitOffset() {
        return 0;
    }
}
