/*
 * Serves a list of ready-made views as ViewPager pages. setViewList swaps the list and tells the
 * pager. instantiateItem attaches the view for a position and hands that same view back as the
 * page key, and destroyItem detaches it again.
 */
package com.beldemex.qiaohl.utils

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pages of a ViewPager, one view each. */
class ViewPagerAdapter : PagerAdapter() {
    private var viewList: List<View> = emptyList()

    fun setViewList(viewList: List<View>) {
        this.viewList = viewList
        notifyDataSetChanged()
    }

    override fun getCount(): Int = viewList.size

    /**
     * The key from instantiateItem is the view itself, so identity decides which page a view
     * belongs to.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A view can have only one parent, so each view may appear in the list only once.
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
