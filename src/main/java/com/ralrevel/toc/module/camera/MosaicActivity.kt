/*
 * Lets the user paint a mosaic over an image named by the "path" extra, which is either downloaded
 * when it starts with "http" or decoded from a local file. One bitmap variable feeds the mosaic
 * view and is reused by the recovery button. Saving writes the view's mosaicBitmap to a new photo
 * path and returns that path with RESULT_OK.
 */
package com.ralrevel.toc.module.camera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.component.MosaicView
import com.privetor.util.ImageUtil
import kotlinx.android.synthetic.main.activity_mosaic.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.uiThread

class MosaicActivity : NewBaseActivity() {

    var imagePath: String = ""

    override fun initData() {
        setTitleBar("马赛克", R.drawable.left_arrow, -1)
        mosaic_view.apply {
            strokeWidth = 60f
        }
    }

    override fun initListeners() {

        imagePath = intent.getStringExtra("path")

        // Shared with the click handlers below, so recovery sees the downloaded bitmap once the
        // background task assigns it, and null before then.
        var bitmap: Bitmap? = null


        // Also matches "https" URLs.
        if (imagePath.startsWith("http")) {
            dismissDialog()
            // Remote images are downloaded off the main thread, then shown on the UI thread
            doAsync({
                // On a download error the view gets no bitmap.
                hideLoading()
                it.printStackTrace()
            }) {
                bitmap = ImageUtil.downloadBitmap(imagePath)
                uiThread {
                    hideLoading()
                    mosaic_view.apply {
                        setBitmap(bitmap)
                    }
                    mosaic_view.invalidate()
                }
            }
        } else {
            bitmap = BitmapFactory.decodeFile(imagePath)
            mosaic_view.apply {
                setBitmap(bitmap)
            }
        }


        // Clears the painted strokes and restores the unedited bitmap.
        tv_recovery.onClick {
            mosaic_view.clear()
            mosaic_view.setBitmap(bitmap)
        }

        tv_save.onClick {
            // The edited image is written to a new location, which is returned to the caller
            imagePath = ImageUtil.newPhotoPath(this@MosaicActivity)
            // Saves at quality 100.
            PhotoUtils.saveBitmap(mosaic_view.mosaicBitmap, imagePath, 100)

            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("path", imagePath)
            })
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mosaic
    }


}
