/*
 * Binds each ImgText highlight item's text and image resource into an item_car_light_configure row
 * for RBAdapter.
 */
package com.ralrevel.toc.module.cardetail

import butterknife.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.ImgText

object ImgTextBinder : ItemBinder<ImgText> {
    override fun convert(helper: HolderHelper, imgText: ImgText) {
        helper.setText(R.id.text, imgText.text)
        helper.setImageResource(com.privetor.activity.R.id.img, imgText.img)
    }
}
