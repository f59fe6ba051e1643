// Stand-in for EasySwipeMenuLayout (not served by any registry here): no swiping; a horizontal row where the first
// child (the content) takes the remaining width and the other children (the menu) sit beside it, all visible.
package com.guanaj.easyswipemenulibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EasySwipeMenuLayout extends LinearLayout {

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            // Content is child 0 here; the library picks it by its contentView attribute.
            lp.width = 0;
            lp.weight = 1;
            content.setLayoutParams(lp);
        }
    }
}
