package com.beldemex.qiaohl.event

/** WeChat login answered with this code. */
class EventWXGetCodeEvent(val code: String)
