/*
 * Gives each banner page a fresh RecyclerView that fills the banner, wrapped in a BannerViewHolder
 * so the subclass's binding can reach it. The list shows nothing until that binding gives it a
 * layout manager and an adapter.
 */
package com.beldemex.qiaohl.utils.banner

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.adapter.BannerAdapter

/** Banner whose pages are lists; the subclass binds each page's data. */
abstract class BannerViewAdapter<T>(datas: List<T>) : BannerAdapter<T, BannerViewHolder>(datas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val recyclerView = RecyclerView(parent.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return BannerViewHolder(recyclerView)
    }
}
