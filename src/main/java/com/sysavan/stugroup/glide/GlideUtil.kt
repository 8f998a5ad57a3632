/*
 * Loads an image address into an ImageView through Glide in one of three ways: as is, cropped to a
 * circle, or centre-cropped with rounded corners. Some overloads also take a placeholder. Each
 * request is tied to the view or context passed in, so it follows that lifecycle.
 */
package com.sysavan.stugroup.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * 图片加载：原样显示、圆形（不给圆角时）或圆角
 */
object GlideUtil {

    fun display(imageView: ImageView, url: String?) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /** 圆形图片，如头像 */
    fun disPlayRoundPic(context: Context, imageView: ImageView, url: String?) {
        Glide.with(context).load(url).circleCrop().into(imageView)
    }

    /** 圆角图片，radius 为圆角像素 */
    fun disPlayRoundPic(context: Context, imageView: ImageView, radius: Int, url: String?) {
        // CenterCrop runs first, so the corners are rounded on the cropped bitmap and keep the
        // given radius at the view's size.
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
    }

    /** 圆角图片，加载中与失败时显示 placeholder */
    fun disPlayRoundPic(context: Context, imageView: ImageView, radius: Int, url: String?, placeholder: Int) {
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(radius))
            .placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** 圆形图片，地址为空或加载失败时显示默认图 placeholder */
    fun disPlayRoundDefaultPic(context: Context, imageView: ImageView, url: String?, placeholder: Int) {
        // placeholder shows while loading, error shows on failure, and fallback shows when url is
        // null.
        Glide.with(context).load(url).circleCrop().placeholder(placeholder).error(placeholder)
            .fallback(placeholder).into(imageView)
    }
}
