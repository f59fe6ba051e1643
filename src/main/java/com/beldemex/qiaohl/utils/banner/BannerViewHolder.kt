package com.beldemex.qiaohl.utils.banner

import androidx.recyclerview.widget.RecyclerView

/** A banner page that is a list. */
class BannerViewHolder(val recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView)
