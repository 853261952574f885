/*
 * Loads images through Glide or drawable resources. Guards clicks with one timestamp shared by all
 * views; the extension functions only forward to the object.
 */
package com.obvador.familyphoto.utils

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/** Image loading and guarded clicks for the list items and screens. */
object BindingAdapters {
    /** The time of the last accepted guarded click, shared by every guarded view. */
    var lastClickTime: Long = 0

    /**
     * Every flag set is applied, in the order shown. The size override applies only when both
     * width and height are positive; for example 300×0 leaves sizing to Glide.
     */
    fun bindImage(
        view: ImageView, url: String?, placeholder: Drawable? = null, isCenterCrop: Boolean = false,
        isCircleCrop: Boolean = false, isFitCenter: Boolean = false, isCenterInside: Boolean = false,
        skipMemoryCache: Boolean = false, skipDiskCache: Boolean = false, width: Int = 0, height: Int = 0
    ) {
        var request = Glide.with(view).load(url).placeholder(placeholder)
        if (isCenterCrop) request = request.centerCrop()
        if (isCircleCrop) request = request.circleCrop()
        if (isFitCenter) request = request.fitCenter()
        if (isCenterInside) request = request.centerInside()
        if (skipMemoryCache) request = request.skipMemoryCache(true)
        if (skipDiskCache) request = request.diskCacheStrategy(DiskCacheStrategy.NONE)
        if (width > 0 && height > 0) request = request.override(width, height)
        request.into(view)
    }

    /** Shows the drawable of that name, e.g. "cover1" for R.drawable.cover1. */
    fun bindLocalImage(view: ImageView, name: String) {
        // getIdentifier returns 0 for an unknown name, including the empty name passed for null.
        bindLocalImage(view, view.resources.getIdentifier(name, "drawable", view.context.packageName))
    }

    fun bindLocalImage(view: ImageView, resId: Int) {
        view.setImageResource(resId)
    }

    /** Runs onClick unless another guarded click was accepted less than interval ms ago. */
    fun bindTimedClick(view: View, onClick: () -> Unit, interval: Long) {
        view.setOnClickListener {
            // Because lastClickTime is shared, a click on any guarded view blocks all of them.
            // With interval 1000, a click at 5000 ms is accepted, a click elsewhere at 5600 is
            // dropped, and one at 6000 is accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < interval) return@setOnClickListener
            // Only accepted clicks move the timestamp, so dropped clicks never lengthen the wait.
            lastClickTime = SystemClock.elapsedRealtime()
            onClick()
        }
    }

    /**
     * Both the safe and the single variants use the same 1000 ms window.
     */
    fun bindSafeClick(view: View, onClick: () -> Unit) = bindTimedClick(view, onClick, 1000)

    fun bindSingleClick(view: View, onClick: () -> Unit) = bindTimedClick(view, onClick, 1000)
}

/** The extension forms of BindingAdapters that the panel adapters call. */
fun ImageView.bindImage(url: String?, centerCrop: Boolean = false, width: Int = 0, height: Int = 0) =
    BindingAdapters.bindImage(this, url, isCenterCrop = centerCrop, width = width, height = height)

fun ImageView.bindLocalImage(name: String?) = BindingAdapters.bindLocalImage(this, name ?: "")

fun ImageView.bindLocalImage(resId: Int) = BindingAdapters.bindLocalImage(this, resId)

fun View.bindTimedClick(onClick: () -> Unit, interval: Long) = BindingAdapters.bindTimedClick(this, onClick, interval)

fun View.bindSafeClick(onClick: () -> Unit) = BindingAdapters.bindSafeClick(this, onClick)

/**
 * Infix, so it can be written as view setSingleClick { … }.
 */
infix fun View.setSingleClick(onClick: () -> Unit) = BindingAdapters.bindSingleClick(this, onClick)
