package com.beldemex.qiaohl.event

/** A WeChat payment of this order has started. */
class PayStartEvent(val order_id: String?)
