// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiTypeDelegate (not served by any registry here): maps each item
// to a view type and each view type to a layout.
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

import androidx.annotation.LayoutRes;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    public MultiTypeDelegate() {
    }

    public abstract int getItemType(T t);

    public MultiTypeDelegate<T> registerItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    /** The layout registered for the type, or 0 when none is. */
    public int getLayoutId(int viewType) {
        // Unknown types give 0 here, not the library's -404.
        return layouts.get(viewType, 0);
    }
}
