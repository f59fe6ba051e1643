/*
 * Null-tolerant extension helpers that set text on views, load images into ImageViews through
 * Glide, and normalize empty strings. Both Glide loaders first resolve the context to its Activity
 * with activity(), and they make no request when there is none.
 */
package com.ralrarel.utils

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrarel.R
import com.ralrarel.base.BaseApplication

import java.io.File

/**
 * Runnables posted here run on the main thread.
 */
val dispatcher: Handler = Handler(Looper.getMainLooper())

/**
 * Shared Glide options: a 200 ms cross-fade, and a center-crop with a transparent placeholder at
 * normal priority.
 */
val crossFade = DrawableTransitionOptions().crossFade(200)
val centerCrop = RequestOptions().centerCrop().placeholder(android.R.color.transparent)
    .priority(Priority.NORMAL)

/**
 * Uses resourceId, or the app default image, as both placeholder and fallback; any other res type
 * throws IllegalArgumentException.
 */
fun ImageView?.displayImage(res: Any?, @DrawableRes resourceId: Int? = null) {
    this?.also { imageView ->
        @DrawableRes val defalut_image: Int = resourceId ?: R.mipmap.defalut_image
        var activity = context.activity()
        activity?.also { it ->

            // relative paths are resolved against the server base address
            val target: Any? = when (res) {
                is Int, is File, is Uri, is Drawable -> res
                is String -> {
                    // Example: "img/a.png" gets the fixed base address prepended, while any string
                    // starting with "http" is kept as is.
                    if (res.startsWith("http") || res.startsWith("https")) res else "https://app.shop.example/" + res
                }
                null -> null
                else -> throw IllegalArgumentException("imageView load un support res type")
            }

            // Passing the Activity ties the request to that Activity's lifecycle.
            Glide.with(it).load(target).placeholder(defalut_image).fallback(defalut_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?, model: Any?, target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false from both callbacks lets Glide update the view as usual.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?, model: Any?, target: Target<Drawable>?,
                        dataSource: DataSource?, isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                }).into(imageView)
        }
    }
}

/**
 * Sets the found view's text, showing null as empty; a missing view or a view that is not a
 * TextView is skipped.
 */
fun View?.setText(viewId: Int, value: String?) {

    this?.also {

        it.findViewById<View>(viewId)?.run {
            if (this is TextView) {
                this.text = value ?: ""
            }
        }
    }
}

/**
 * Loads path with Glide's default options, and only when the context resolves to an Activity.
 */
fun ImageView?.displayVideo(path: String?) {
    this?.also { imageView ->
        var activity = context.activity()
        activity?.also { it ->
            Glide.with(context).load(path).into(imageView)
        }
    }
}

//是否为空转成0
fun String?.orZERO(): String {
    if (this.isNullOrEmpty()) return "0"
    return this
}

//是否为空转成1
fun String?.orOne(): String {
    if (this.isNullOrEmpty()) return "1"
    // Empty and exactly "0" both give "1", while "00" or "0.0" are returned unchanged.
    if (this == 0.toString()) return "1"
    return this
}


/**
 * Returns the receiver so calls can chain; null or empty text clears the view.
 */
fun BaseViewHolder?.setTxt(viewId: Int, text: String?): BaseViewHolder? {
    this?.also { baseViewHolder ->
        baseViewHolder.getView<TextView>(viewId)?.run {
            if (text.isNullOrEmpty()) {
                setText("")
            } else {
                setText(text)
            }
        }
    }
    return this
}

fun String?.equalsText(tagerText: String?): Boolean {
    // Two nulls count as equal; otherwise the contents are compared.
    return TextUtils.equals(this, tagerText)
}

fun TextView?.setTxt(tagerText: String?) {
    this?.also { textView ->
        if (tagerText.isNullOrEmpty()) {
            textView.setText("")
        } else {
            textView.setText("" + tagerText)

        }
    }
}

fun Context?.activity(): Activity? {
    if (this == null) return null
    val name = this.javaClass.name
    // A DecorContext is not an Activity wrapper, so its window's context is read by reflection; if
    // that fails, the wrapper walk below runs.
    if (name.contains("com.android.internal.policy.DecorContext")) {
        try {
            val mPhoneWindowField =
                this.javaClass.getDeclaredField("mPhoneWindow")
            mPhoneWindowField.isAccessible = true
            val mPhoneWindow = mPhoneWindowField.get(this)
            val getContextMethod =
                mPhoneWindow.javaClass.getMethod("getContext")
            return getContextMethod.invoke(mPhoneWindow) as Activity
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    var context = this
    // Unwraps layers until an Activity appears; a non-wrapper base, such as the application's,
    // yields null.
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}

fun View?.activity(): Activity? {
    if (this == null) return null
    return context.activity()
}

/**
 * The receiver is ignored, and the string always comes from application resources.
 */
fun Any.resString(@StringRes stringRes: Int): String {
    return BaseApplication.get().getString(stringRes)
}


val argbEvaluator: ArgbEvaluator = ArgbEvaluator()

/**
 * Non-extension form that always uses the default placeholder.
 */
fun displayImage(imageView: ImageView?, res: Any?) = imageView.displayImage(res)
