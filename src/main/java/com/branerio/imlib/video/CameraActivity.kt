/*
 * Opens the system camera app for one photo or video, which is written to a file in the app's
 * cache, and reports the file path through the static callback. The output file and the
 * photo-or-video choice are saved in the instance bundle. That way onActivityResult still finds
 * them if this activity was recreated while the camera app was in front. A cancelled or failed
 * capture leaves this screen open. A successful one reports the result and finishes.
 */
package com.branerio.imlib.video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.branerio.imlib.video.listener.MediaCallBack
import com.privetor.activity.R
import java.io.File

/**
 * Takes a photo or records a video (at most "media_duration" ms) with the device camera and hands
 * the file to [mCallBack]. "media_type" [TYPE_VIDEO] offers only the video.
 */
class CameraActivity : AppCompatActivity() {
    private var output: File? = null
    private var recordingVideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending capture, so a result that arrives after recreation still maps to
        // its file.
        savedInstanceState?.let {
            output = it.getString("capture_output")?.let(::File)
            recordingVideo = it.getBoolean("capture_video")
        }
        setContentView(R.layout.activity_media_capture)
        // Any media_type other than TYPE_VIDEO, including a missing extra, shows both buttons.
        val onlyVideo = intent.getIntExtra("media_type", TYPE_BOTH) == TYPE_VIDEO
        findViewById<View>(R.id.btn_photo)?.apply {
            visibility = if (onlyVideo) View.GONE else View.VISIBLE
            setOnClickListener { capture(false) }
        }
        findViewById<View>(R.id.btn_video)?.setOnClickListener { capture(true) }
        findViewById<View>(R.id.btn_back)?.setOnClickListener { onBackPressed() }
    }

    private fun capture(video: Boolean) {
        recordingVideo = video
        // externalCacheDir is null when external storage is unavailable, so the internal cache is
        // used instead. The millisecond timestamp keeps successive files apart, as in
        // capture_<millis>.mp4.
        val file = File(externalCacheDir ?: cacheDir, "capture_${System.currentTimeMillis()}" + if (video) ".mp4" else ".jpg")
        output = file
        // The authority must match a FileProvider declared as "<package>.fileprovider" whose paths
        // cover this cache folder; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        // The write grant lets the camera app write through the content URI into the file.
        val capture = Intent(if (video) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (video) {
            // EXTRA_DURATION_LIMIT is in seconds, so the millisecond extra is integer-divided: the
            // default 45000 gives 45, and 2500 gives 2.
            capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, intent.getIntExtra("media_duration", 45000) / 1000)
        }
        startActivityForResult(capture, REQUEST_CAPTURE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("capture_output", output?.absolutePath)
        outState.putBoolean("capture_video", recordingVideo)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = output
        // Ignores other request codes, a cancel, a lost output path, or a file the camera app
        // never wrote.
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK || file == null || !file.exists()) return
        if (recordingVideo) {
            // A video is handed back as an Intent holding "video_path"; a photo is handed back as
            // the bare path.
            mCallBack?.onVideoSuccess(Intent().putExtra("video_path", file.absolutePath))
        } else {
            mCallBack?.onImageSuccess(file.absolutePath)
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The callback hears of the back press before the activity closes.
        mCallBack?.onClickBack()
        super.onBackPressed()
    }

    companion object {
        const val TYPE_VIDEO = 258
        private const val TYPE_BOTH = 259
        private const val REQUEST_CAPTURE = 0x101

        /** Gets the result of the next capture; callers clear it once told. */
        @JvmField
        var mCallBack: MediaCallBack? = null
    }
}
