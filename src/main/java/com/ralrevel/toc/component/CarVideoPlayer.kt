/*
 * Wraps the GSY standard player with its own layout and keeps a public handle on the layout's
 * buffer bar. The start button shows a play icon unless the player is playing, when the icon is
 * cleared. It also carries a lazily filled id-to-view cache; because getOrPut treats a stored null
 * as missing, ids that resolve to no view are looked up again on each call.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.privetor.activity.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

class CarVideoPlayer @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    override fun init(context: Context?) {
        super.init(context)
        tiktok_buffer_bar = findViewById<View>(R.id.tiktok_buffer_bar)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_car_video_player
    }

    // 缓冲条，在 init 中从布局里查找
    var tiktok_buffer_bar: View? = null

    init {
        // Property initializers and init blocks run after the superclass constructor. The null
        // initializer above therefore replaces whatever the overridden init stored, so this block
        // looks the bar up again.
        tiktok_buffer_bar = findViewById<View>(R.id.tiktok_buffer_bar)
    }

    override fun updateStartImage() {
        super.updateStartImage()
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            when (mCurrentState) {
                GSYVideoView.CURRENT_STATE_PLAYING -> imageView.setImageResource(android.R.color.transparent)
                GSYVideoView.CURRENT_STATE_ERROR -> imageView.setImageResource(R.drawable.icon_video_play)
                else -> imageView.setImageResource(R.drawable.icon_video_play)
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**清空缓存的View*/
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**通过id查找本地的View（如果第一次查找，则会把View缓存下来，下次查找，直接返回缓存）*/
    fun findCachedView(id: Int): View? =
        (viewCache ?: HashMap<Int, View?>().also { viewCache = it }).getOrPut(id) { findViewById(id) }
}
