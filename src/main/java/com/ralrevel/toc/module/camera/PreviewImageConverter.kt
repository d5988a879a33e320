/*
 * Binds an ImgInfo to a pager page's ImageView, using path when it is not empty and url otherwise.
 */
package com.ralrevel.toc.module.camera

import android.view.View
import android.widget.ImageView
import app.extensions.isNotEmptyText

import app.extensions.loadImage

import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.privetor.data.ImgInfo

object PreviewImageConverter : ViewPagerAdapter.ConvertCallback<ImgInfo> {

    /**
     * Casts holder to ImageView, so the page layout's root must be an ImageView.
     */
    override fun convert(holder: View, item: ImgInfo, index: Int) {
        if (item.path.isNotEmptyText()) {
            if (item.path.startsWith("http")) {
                (holder as ImageView).loadImage(item.path)
            } else {
                (holder as ImageView).loadImage("file://${item.path}")
            }
        } else {
            (holder as ImageView).loadImage(item.url)
        }
    }

}
