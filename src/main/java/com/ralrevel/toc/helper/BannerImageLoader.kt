/*
 * Shows banner items for the banner library's ImageLoader: each element is cast to T, turned into
 * a URL by toImageUrl, wired to onItemClick, then loaded with an error image unless
 * handleCustomLoad takes over. onItemLoaded runs only after a successful load of a non-null item.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.extensions.choose
import com.privetor.activity.R
import com.youth.banner.loader.ImageLoader

open class BannerImageLoader<T>(@DrawableRes val resId: Int = -1) : ImageLoader() {

    override fun displayImage(context: Context, element: Any?, imageView: ImageView) {
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        var url: String = ""
        var item: T? = null
        // A null element leaves url empty and sets no click listener, but loading below still runs
        // with that empty URL.
        if (element != null) {
            item = element as T
            imageView.setOnClickListener {
                onItemClick(item, imageView)
            }
            url = toImageUrl(item)
        }

        // Returning true here skips the default loader entirely, so the error image and
        // onItemLoaded are then the subclass's job.
        if (handleCustomLoad(imageView, url)) return

        imageView.createLoader().setErrorRes((resId == -1).choose(R.drawable.home_banner_default, resId)).setUrl(url).setListener(object : ImageRequestBuilder.LoadListener {
            override fun onError() {}
            override fun onSuccess() {
                item?.also { onItemLoaded(it) }
            }
        }).load()
    }

    /**
     * Both branches give the item's toString, so subclasses override this for items that are not
     * plain URL strings.
     */
    open fun toImageUrl(data: T): String = if (data is String) data.toString() else data.toString()

    /**
     * 处理自定义图片加载
     */
    open fun handleCustomLoad(imageView: ImageView, url: String) = false

    open fun onItemClick(t: T?, imageView: ImageView) {
    }

    open fun onItemLoaded(t: T) {
    }

}
