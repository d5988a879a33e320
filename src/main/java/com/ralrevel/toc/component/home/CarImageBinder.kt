/*
 * Binds a car image URL to the rounded image view, with the no-car drawable as fallback; the
 * recommendation carousel uses it for each dealer's picture grid.
 */
package com.ralrevel.toc.component.home

import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.makeramen.roundedimageview.RoundedImageView
import app.extensions.loadImage


object CarImageBinder : PositionBinder<String> {
    override fun convert(holder: HolderHelper, item: String?, position: Int) {
        holder.getView<RoundedImageView>(R.id.iv_car_item).loadImage(item, R.drawable.ic_shop_recom_no_car)
    }
}
