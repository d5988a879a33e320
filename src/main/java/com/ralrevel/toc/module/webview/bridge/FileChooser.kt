package com.ralrevel.toc.module.webview.bridge

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import app.common.kit.extensions.addToActivity
import com.privetor.activity.BaseActivity
import com.ralrevel.toc.helper.VideoSellPicker
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.permission.c_2
import com.branerio.permission.d_2
import com.branerio.permission.l_2
import com.branerio.result.f_2
import java.io.File

class FileChooser(private val activity: BaseActivity) {
    /**
     * Holds the pending WebView file chooser callbacks; deliverResult completes and clears them.
     */
    companion object ChooserCallbacks {
        const val REQUEST_CAMERA: Int = 1001

        var filePathCallback: ValueCallback<Uri>? = null
        var filePathCallbacks: ValueCallback<Array<Uri>>? = null
        var cameraImageUri: Uri? = null

        fun deliverResult(uri: Uri?) {
            if (filePathCallback != null) {
                filePathCallback?.onReceiveValue(uri)
            }
            if (filePathCallbacks != null) {
                if (uri == null) {
                    filePathCallbacks?.onReceiveValue(null)
                } else {
                    filePathCallbacks?.onReceiveValue(arrayOf(uri))
                }
            }
            filePathCallback = null
            filePathCallbacks = null
        }
    }

    private fun openAlbum() {
        l_2.f(
            activity,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).k(object : c_2 {
            override fun b() {
                val o =
                    f_2.b(activity).g(Intent(Intent.ACTION_GET_CONTENT)
                        .apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "image/*"
                        })
                        .a3 { result -> result.data }
                        .s5({ onSuccess -> ChooserCallbacks.deliverResult(onSuccess) },
                            { onError -> onError.printStackTrace() })

                addToActivity(o, activity)
            }
        }, d_2 { ChooserCallbacks.deliverResult(null) })
    }

    private fun openCamera() {
        l_2.f(
            activity,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).k(object : c_2 {
            override fun b() {
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    System.currentTimeMillis().toString() + ".jpg"
                )
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraImageUri = FileProvider.getUriForFile(
                    activity,
                    "com.caltevio.activity.fileprovider",
                    file
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                activity.startActivityForResult(cameraIntent, REQUEST_CAMERA)
            }
        }, d_2 { ChooserCallbacks.deliverResult(null) })
    }

    private fun shareScreenshot() {
        val view: View
        if (activity is SimpleWebViewActivity) {
            view = (activity.webView?:return).view?:return
        } else {
            view = activity.window.decorView
        }
        VideoSellPicker.showVideoSellPopup(activity, view, "both") { path ->
            if (path == null) {
                ChooserCallbacks.deliverResult(null)
            } else {
                ChooserCallbacks.deliverResult(Uri.fromFile(File(path)))
            }
        }
    }

    fun chooseFile(vararg acceptTypes: String) {
        for (mimeType in acceptTypes) {
            if (mimeType.isNullOrEmpty()) {
                shareScreenshot()
                return
            }
            if (mimeType.contains("image/")) {
                openCamera()
                return
            }
            if (mimeType.contains("album/")) {
                openAlbum()
                return
            }
        }
        shareScreenshot()
    }
}
