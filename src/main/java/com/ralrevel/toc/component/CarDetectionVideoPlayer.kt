/*
 * Wraps the GSY standard player with its own layout and adds toggles for a buffer bar and for a
 * thumbnail image shown over the video. Each time the start button image is refreshed, it is made
 * transparent while playing and shows a play icon otherwise. A refresh in the playing state also
 * reports a resume to the registered callback. A small id-to-view map lets callers look up child
 * views once and reuse them until the cache is cleared.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.privetor.activity.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

class CarDetectionVideoPlayer @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    override fun getLayoutId(): Int {
        return R.layout.layout_car_detection_video_player
    }

    fun hideBufferBar() {
        // Does nothing when the layout holds no view with this id.
        findViewById<TikTokBufferBar>(R.id.tiktok__dection_buffer_bar)?.visibility = View.GONE
    }

    fun showBufferBar() {
        findViewById<TikTokBufferBar>(R.id.tiktok__dection_buffer_bar)?.visibility = View.VISIBLE
    }

    fun showThumbImage(bitmap: Bitmap?) {
        bitmap?.let {
            // The thumbnail id comes from the com.caltevio.activity resources. A null bitmap
            // leaves the thumbnail as it is.
            findViewById<ImageView>(com.caltevio.activity.R.id.thumbImage).apply {
                visibility = View.VISIBLE
            }.setImageBitmap(it)
        }
    }

    fun hideThumbImage() {
        findViewById<ImageView>(com.caltevio.activity.R.id.thumbImage).apply {
            visibility = View.GONE
        }
    }

    override fun updateStartImage() {
        super.updateStartImage()
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                GSYVideoView.CURRENT_STATE_PLAYING -> {
                    imageView.setImageResource(android.R.color.transparent)
                    // Reached whenever this method runs in the playing state, so the callback
                    // hears a resume on each such refresh.
                    mVideoAllCallBack.onClickResume("")
                }

                GSYVideoView.CURRENT_STATE_ERROR -> {
                    imageView.setImageResource(R.drawable.icon_video_play)
                }

                else -> {
                    imageView.setImageResource(R.drawable.icon_video_play)
                }
            }
        }
    }

    /**
     * Created lazily by findCachedView. getOrPut treats a stored null as missing, so an id whose
     * lookup returned null is searched again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**清空缓存的View*/
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**通过id查找本地的View（如果第一次查找，则会把View缓存下来，下次查找，直接返回缓存）*/
    fun findCachedView(id: Int): View? =
        (viewCache ?: HashMap<Int, View?>().also { viewCache = it }).getOrPut(id) { findViewById(id) }
}
