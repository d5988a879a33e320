/*
 * Binds an Image item to an ImageView whose height keeps the image's aspect ratio at the given
 * width, then loads the image URL.
 */
package com.ralrevel.toc.module.sellcar

import android.view.ViewGroup
import android.widget.ImageView
import app.extensions.loadImage

import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.ralrevel.toc.data.sellcar.Image
import com.caltevio.activity.R
import kotlin.math.roundToInt

internal class SellCarImageBinder(private val viewWidth: Float) : ItemBinder<Image> {

    override fun convert(holder: HolderHelper, item: Image) {
        val img = holder.getView<ImageView>(R.id.iv_img)
        val layoutParams = img.layoutParams
        // A zero width would divide by zero, so the view falls back to wrap-content height.
        if (item.width == 0) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // For example, a viewWidth of 360 with an 800x600 image gives 360 * 600 / 800 = 270
            // px; the Float math keeps the fraction until roundToInt.
            layoutParams.height = (viewWidth * item.height / item.width).roundToInt()
        }
        img.layoutParams = layoutParams
        img.loadImage(item.url)
    }

}
