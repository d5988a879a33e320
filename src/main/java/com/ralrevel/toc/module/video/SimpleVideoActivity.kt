/*
 * Plays the video file named by the "videoPath" extra and keeps its position across pause and
 * resume. Confirming the delete dialog returns RESULT_OK so the caller can remove the clip. The
 * back button finishes with no result set. Every exit through finish stops playback first.
 */
package com.ralrevel.toc.module.video

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.component.FixedTextureVideoView
import com.privetor.util.DialogBuilder
import org.jetbrains.anko.sdk27.coroutines.onClick

class SimpleVideoActivity : NewBaseActivity() {

    private var savedPosition: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_simple_video

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).onClick {
            finish()
        }

        findViewById<ImageView>(R.id.iv_delete).onClick {
            DialogBuilder(this@SimpleVideoActivity).setTitle("提示").setMessage("要删除这段视频吗")
                    .setSureListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        }
                    }).create().show()
        }

        // This is null if the extra is missing.
        val videoPath = intent.getStringExtra("videoPath")

        findViewById<FixedTextureVideoView>(R.id.video_view).setVideoPath(videoPath)
        findViewById<FixedTextureVideoView>(R.id.video_view).setOnCompletionListener(CompletionListener)
        findViewById<FixedTextureVideoView>(R.id.video_view).start()

    }

    override fun finish() {
        findViewById<FixedTextureVideoView>(R.id.video_view).stopPlayback()
        super.finish()
    }

    /**
     * The position is read before pausing. onResume seeks back to it and restarts. On the first
     * resume it is still 0, so playback starts from the beginning.
     */
    override fun onPause() {
        super.onPause()
        savedPosition = findViewById<FixedTextureVideoView>(R.id.video_view).currentPosition
        findViewById<FixedTextureVideoView>(R.id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<FixedTextureVideoView>(R.id.video_view).seekTo(savedPosition)
        findViewById<FixedTextureVideoView>(R.id.video_view).start()
    }

    /**
     * The listener does nothing, so playback simply stops at the end.
     */
    private object CompletionListener : MediaPlayer.OnCompletionListener {

        override fun onCompletion(mp: MediaPlayer) {
        }
    }
}
