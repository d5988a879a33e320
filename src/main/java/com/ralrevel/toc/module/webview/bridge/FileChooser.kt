/*
 * Routes a WebView file-chooser request to one of three flows, chosen by its accept types: a
 * screenshot popup, the camera or the image picker. The chosen Uri goes back to the page through
 * callbacks held in the companion object. Each flow asks for permissions first and reports null
 * when they are denied or picking fails. The callbacks are shared static state, so they must be
 * set before a flow starts. deliverResult answers whichever callbacks are set and then clears
 * both, so each request is answered at most once.
 */
package com.ralrevel.toc.module.webview.bridge

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import app.extensions.add as addToActivity

import app.extensions.addToActivity

import com.privetor.activity.BaseActivity
import com.ralrevel.toc.helper.VideoSellPicker
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.permission.GrantedListener
import com.branerio.permission.DeniedListener
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import java.io.File

class FileChooser(private val activity: BaseActivity) {
    /**
     * Holds the pending WebView file chooser callbacks; deliverResult completes and clears them.
     */
    companion object ChooserCallbacks {
        /**
         * Request code for the capture intent, so the activity's result handling can tell camera
         * results apart from other results.
         */
        const val REQUEST_CAMERA: Int = 1001

        /**
         * Single-Uri callback form; either form or both may be set, and deliverResult answers
         * every one that is present.
         */
        var filePathCallback: ValueCallback<Uri>? = null
        var filePathCallbacks: ValueCallback<Array<Uri>>? = null
        /**
         * Output Uri of the latest camera launch; openCamera overwrites it each time and nothing
         * here clears it.
         */
        var cameraImageUri: Uri? = null

        fun deliverResult(uri: Uri?) {
            if (filePathCallback != null) {
                filePathCallback?.onReceiveValue(uri)
            }
            if (filePathCallbacks != null) {
                // A null uri reaches the array form as null rather than an empty array.
                if (uri == null) {
                    filePathCallbacks?.onReceiveValue(null)
                } else {
                    filePathCallbacks?.onReceiveValue(arrayOf(uri))
                }
            }
            // Clearing after delivery makes further calls no-ops until new callbacks are
            // registered.
            filePathCallback = null
            filePathCallbacks = null
        }
    }

    /**
     * Success delivers the returned intent's data, which may itself be null; errors and permission
     * denial deliver null.
     */
    private fun openAlbum() {
        PermissionRequest.with(
            activity,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).request(object : GrantedListener {
            override fun onGranted() {
                val o =
                    QQResult.with(activity).start(Intent(Intent.ACTION_GET_CONTENT)
                        .apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "image/*"
                        })
                        .map { result -> result.data }
                        .subscribe({ onSuccess -> ChooserCallbacks.deliverResult(onSuccess) },
                            { onError ->
                                onError.printStackTrace()
                                ChooserCallbacks.deliverResult(null)
                            })

                addToActivity(o, activity)
            }
        }, DeniedListener { ChooserCallbacks.deliverResult(null) })
    }

    /**
     * The photo path is public DCIM plus the current millis and ".jpg". This method only launches
     * capture, so the photo is delivered later by whatever handles REQUEST_CAMERA.
     */
    private fun openCamera() {
        PermissionRequest.with(
            activity,
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).request(object : GrantedListener {
            override fun onGranted() {
                val file = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    System.currentTimeMillis().toString() + ".jpg"
                )
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The content Uri is stored before launch so it is still available when the
                // capture result comes back.
                cameraImageUri = FileProvider.getUriForFile(
                    activity,
                    "com.caltevio.activity.fileprovider",
                    file
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                activity.startActivityForResult(cameraIntent, REQUEST_CAMERA)
            }
        }, DeniedListener { ChooserCallbacks.deliverResult(null) })
    }

    /**
     * The web view's view is used as the popup anchor inside SimpleWebViewActivity, otherwise the
     * window's decor view. A null path delivers null; any other path delivers a file Uri.
     */
    private fun shareScreenshot() {
        val view: View
        if (activity is SimpleWebViewActivity) {
            // When that activity has no webView the method returns without delivering anything, so
            // pending callbacks stay set.
            view = (activity.webView?:return).getView()
        } else {
            view = activity.window.decorView
        }
        with(VideoSellPicker) {
            activity.showVideoSellPopup(view, "both") { path ->
                if (path == null) {
                    ChooserCallbacks.deliverResult(null)
                } else {
                    ChooserCallbacks.deliverResult(Uri.fromFile(File(path)))
                }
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
