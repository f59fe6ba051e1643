package com.beldemex.qiaohl.event

/** An order was submitted; the cart reloads. */
class OnOrderSubmitEvent
