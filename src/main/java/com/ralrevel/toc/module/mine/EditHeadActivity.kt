/*
 * Lets the user pick a region of an image for a head picture. The image comes from the file path
 * in the "imagePath" extra and is shrunk to fit the screen. It is shown in a ZoomImageView with a
 * ShadeView overlay. Commit returns the shaded region as JPEG bytes, while cancel closes without
 * setting a result.
 */
package com.ralrevel.toc.module.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.widget.TextView
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.ralrevel.toc.component.mine.ShadeView
import com.ralrevel.toc.component.mine.ZoomImageView
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.io.ByteArrayOutputStream

class EditHeadActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_head_edit)
        // decodeFile gives null for a missing or undecodable file; the screen then closes with no
        // result.
        val bitmap = BitmapFactory.decodeFile(intent.getStringExtra("imagePath")) ?: run {
            finish()
            return
        }
        val b = scaleBitmap(bitmap)
        findViewById<ZoomImageView>(R.id.zoom_image).setImageBitmap(b)
        // The overlay is tied to the same ZoomImageView that later produces the committed bitmap.
        findViewById<ShadeView>(R.id.shade_view)
                .setZoomImageView(findViewById(R.id.zoom_image))

        findViewById<TextView>(R.id.tv_cancel).onClick {
            finish()
        }

        findViewById<TextView>(R.id.tv_commit).onClick {
            val shadeBitmap = findViewById<ZoomImageView>(R.id.zoom_image).getShadeBitmap()
            // When getShadeBitmap returns null, commit does nothing and the screen stays open.
            shadeBitmap?.let {
                val bos = ByteArrayOutputStream()
                shadeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                val bytes = bos.toByteArray()
                // The caller gets the full-quality JPEG bytes under
                // "bitmapArray".
                setResult(Activity.RESULT_OK, Intent().putExtra("bitmapArray", bytes))
                finish()
            }

        }
    }

    // Shrinks the bitmap so that its longer side does not exceed the screen's longer side.
    private fun scaleBitmap(bm: Bitmap): Bitmap {
        val dm = resources.displayMetrics
        // For a 1080x2340 screen and a 4000x3000 image, w is 2340, bw is 4000 and s is 0.585,
        // giving 2340x1755.
        val w = dm.heightPixels.coerceAtLeast(dm.widthPixels)
        val bw = bm.height.coerceAtLeast(bm.width)
        var matrix = Matrix()
        // Smaller images keep the identity matrix and are never enlarged.
        if (bw - w > 0) {
            var s = w * 1f / bw
            matrix.setScale(s, s)
        }

        val b = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        // createBitmap can hand back the source itself when nothing changes, so the original is
        // recycled only when a new bitmap was made.
        if (bm != b) {
            bm.recycle()
        }
        return b
    }
}
