/*
 * Binds one winner row for the activity's winner dialog: a circular avatar loaded from head_img,
 * with a default portrait drawable given to loadCircle, plus the user's name.
 */
package com.ralrevel.toc.module.onePiece

import android.widget.ImageView

import app.extensions.loadCircle


import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.onePiece.OnePieceBean
import com.caltevio.activity.R

internal object WinnerItemBinder : ItemBinder<OnePieceBean.PreviewActivityBean.WinnerBean> {

    override fun convert(holder: HolderHelper, item: OnePieceBean.PreviewActivityBean.WinnerBean) {
        val ivHead = holder.getView<ImageView>(R.id.iv_head)
        ivHead.loadCircle(item.head_img, com.privetor.activity.R.drawable.img_head_portrait_user)
        holder.setText(R.id.tv_name, item.user)
    }
}
