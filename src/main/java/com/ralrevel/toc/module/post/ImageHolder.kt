/*
 * Binds the delete button, picture and GIF image views of one image item in a RecyclerView list.
 */
package com.ralrevel.toc.module.post

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.caltevio.activity.R

class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {

    val deleteView: ImageView = view.findViewById(R.id.iv_del)
    val picView: ImageView = view.findViewById(R.id.iv_pic)
    val gifView: ImageView = view.findViewById(com.privetor.activity.R.id.iv_gif)

}
