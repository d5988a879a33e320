/*
 * Full-screen viewer for a local image file; a tap closes it.
 */
package com.ralrevel.toc.module.post

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import com.privetor.activity.BaseActivity
import com.privetor.imgloader.ImageLoaderProvider
import com.github.chrisbanes.photoview.PhotoView
import org.jetbrains.anko.matchParent

class PostImagePreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Added before super.onCreate so the window starts full screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        val filePath = intent.getStringExtra("file_path")
        // Without a path there is nothing to show, so the activity closes.
        if (filePath == null) {
            finish()
            return
        }
        val photoView = PhotoView(this)
        setContentView(photoView, FrameLayout.LayoutParams(matchParent, matchParent))

        photoView.setBackgroundColor(Color.BLACK)
        photoView.setOnClickListener { finish() }
        ImageLoaderProvider.drawableBuilder(this)
                .load(filePath)
                .into(photoView)

        // Decoded here only to learn the image size; the result is null if the file can't be read.
        val bitmap = BitmapFactory.decodeFile(filePath)
        // lets long images be zoomed until they fill the view width
        photoView.post {
            if (bitmap != null && bitmap.width > 0 && photoView.height > 0) {
                // Example: view 1080×1920, bitmap 1000×5000 gives 1080×5000/(1000×1920) = 2.8125,
                // so maximumScale is raised to 2.8125 if it was lower.
                val fillWidthScale = photoView.width.toFloat() * bitmap.height / (bitmap.width.toFloat() * photoView.height)
                if (fillWidthScale > photoView.maximumScale) {
                    photoView.maximumScale = fillWidthScale
                }
            }
        }
        photoView.setImageBitmap(bitmap)
    }
}
