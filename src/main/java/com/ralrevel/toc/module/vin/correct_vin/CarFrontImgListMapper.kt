/*
 * Reads the serializable "list" extra of a returned Intent as an ImgInfo list, or null when it is
 * missing or not a list.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.content.Intent
import com.privetor.data.ImgInfo
import rx.functions.Func1

object CarFrontImgListMapper : Func1<Intent, List<ImgInfo>?> {
    override fun call(t: Intent): List<ImgInfo>? = t.getSerializableExtra("list") as? List<ImgInfo>
}
