/*
 * Adds two updates to ActivityCallback: an x, y coordinate pair and an ImgInfo list.
 */
package com.ralrevel.toc.module.vin.correct_vin

import com.privetor.activity.ActivityCallback
import com.privetor.data.ImgInfo

// 纠错页面功能
interface CorrectVinView : ActivityCallback{

  fun updateCoordinates(x: Int, y: Int)

  fun showImages(images: ArrayList<ImgInfo>)
}
