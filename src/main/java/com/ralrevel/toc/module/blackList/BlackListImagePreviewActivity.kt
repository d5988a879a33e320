/*
 * Full-screen preview for one image URL passed under the "img" extra. The activity finishes at
 * once if the extra is missing, and on any tap of the image. ImageLoadTask downloads the bitmap on
 * a new background thread into a shared Ref holder. Two runnables on the main thread then read
 * that holder: one raises the zoom limit and crops when the image is narrower than the view, the
 * other shows the bitmap.
 */
package com.ralrevel.toc.module.blackList

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.privetor.activity.BaseActivity
import com.github.chrisbanes.photoview.PhotoView
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.matchParent

class BlackListImagePreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Hides the status bar for the preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("img") ?: run {
            finish()
            return
        }
        val pv = PhotoView(this)
        setContentView(pv, FrameLayout.LayoutParams(matchParent, matchParent))
        pv.setBackgroundColor(Color.BLACK)
        pv.setOnClickListener { finish() }
        loadImage(url, pv)
    }

    private inner class ImageLoadTask(
        var url: String,
        var ref: Ref.ObjectRef<Bitmap?>,
        var photoView: PhotoView
    ) : Runnable {
        override fun run() {
            try {
                val url = URL(url)
                val connection =
                    url.openConnection() as HttpURLConnection
                connection.setDoInput(true)
                connection.connect()
                val input = connection.inputStream
                ref.element = BitmapFactory.decodeStream(input)
                input.close()
                // A stream BitmapFactory cannot decode yields null; the view then stays black and
                // neither runnable is queued.
                if (ref.element == null) return
                // photoView.post runs the check on the main thread, where the view's measured
                // width and height are read.
                photoView.post(ScaleAdjustTask())
                runOnUiThread(BitmapSetTask())
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        internal inner class ScaleAdjustTask : Runnable {
            override fun run() {
                // Compares width/height ratios; e.g. a 1080x1920 view (0.56) and a 500x2000 bitmap
                // (0.25) take the branch, giving max scale max(1080, 500) * 2.5 / 500 = 5.4.
                val vRatio = photoView.width * 1.0f / photoView.height
                val ivRatio = ref.element!!.width * 1.0f / ref.element!!.height
                if (vRatio > ivRatio) {
                    photoView.setMaximumScale(
                        kotlin.math.max(
                            photoView.width,
                            ref.element!!.width
                        ) * 2.5f / ref.element!!.width
                    )
                    photoView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }

        internal inner class BitmapSetTask : Runnable {
            override fun run() {
                photoView.setImageBitmap(ref.element)
            }
        }

    }

    fun loadImage(url: String, photoView: PhotoView) {
        val ref = Ref.ObjectRef<Bitmap?>()
        Thread(ImageLoadTask(url, ref, photoView)).start()
    }

}
