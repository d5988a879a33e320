/*
 * Adapts banner data to the banner widget's view callbacks. createImageView builds each page as a
 * padded FrameLayout holding one ImageView. displayImage then loads a BannerBean's image into that
 * child and routes page clicks to onBannerClick. onBannerClick is open for subclasses; it uses the
 * constructor's context, not the one the widget passes in.
 */
package com.ralrevel.toc.module.mine

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.privetor.activity.R
import com.privetor.data.banner.BannerInfo
import com.privetor.util.AppUtils
import com.ralrevel.toc.helper.createLoader
import com.youth.banner.loader.ImageLoaderInterface
import app.route.Router
import app.route.goLoginCheckedWith
import org.jetbrains.anko.dip

open class BannerImageLoader(val context: Context?) : ImageLoaderInterface<FrameLayout> {

    override fun createImageView(context: Context?): FrameLayout {
        // Throws if the widget passes a null context.
        val frameLayout = FrameLayout(context!!)
        val image = ImageView(context)
        frameLayout.addView(image)
        // 15 dp is converted to pixels for the device density; padding is applied left, right and
        // bottom, with none on top.
        val padding = context.dip(15)
        frameLayout.setPadding(padding, 0, padding, padding)
        return frameLayout
    }

    override fun displayImage(context: Context?, o: Any?, view: FrameLayout) {
        // Items that are not BannerBean leave the view, and any earlier click listener, as they
        // were.
        val ban = o as? BannerInfo.BannerBean ?: return
        // Relies on createImageView adding the ImageView as the frame's first child.
        val image = view.getChildAt(0) as ImageView
        image.scaleType = ImageView.ScaleType.FIT_XY
        image.createLoader()
                .placeholder(R.drawable.img_my_banner_normal)
                .error(R.drawable.img_my_banner_normal)
                .url(ban.image_url)
                .load()
        // Rebinding a view replaces its listener, so clicks always use the bean last displayed.
        view.setOnClickListener {
            onBannerClick(ban, view)
        }
    }

    // Tracks the banner's event, if any, and opens its link.
    open fun onBannerClick(ban: BannerInfo.BannerBean, view: FrameLayout) {
        // hash stays null when the event is absent or notNulll() is false, and oneZhugeTrack runs
        // only when the value is kept.
        val hash = ban.event?.let {
            if (!it.notNulll()) return@let null
            val value = it.value
            it.oneZhugeTrack()
            value
        }

        // The event is handled before this check, so it still runs for banners without a link.
        if (!AppUtils.isNotEmpty(ban.link)) return
        // Throws if the loader was built with a null context; need_login equal to 1 turns on the
        // login check, and hash is passed along.
        Router.from(context!!).url(ban.link)
                .goLoginCheckedWith(ban.need_login == 1, hash)
    }
}
