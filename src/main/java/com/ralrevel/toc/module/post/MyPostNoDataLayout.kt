/*
 * Builds the empty-state view shown when the user has no posts: an icon, a message and a button
 * that opens the discovery screen. The views are created in code when the layout is constructed,
 * so the setter overrides only work after the default text and image are in place. Each setter
 * returns this so calls can be chained.
 */
package com.ralrevel.toc.module.post

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.component.refresh.interfaces.NoDataLayout
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.ralrevel.toc.module.find.FindFragment
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class MyPostNoDataLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : NoDataLayout(context, attrs, defStyleAttr) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * Set by initViews from init, so they are ready before any setter can run.
     */
    private lateinit var mImg: ImageView
    private lateinit var mText: TextView
    private lateinit var mTextGo: TextView

    init {
        initViews(context)
    }

    override fun setEmptyText(str: String): NoDataLayout {
        mText.text = str
        return this
    }

    /**
     * Ignores the sub-text; this layout has no view for it and only returns itself for chaining.
     */
    override fun setEmptySubText(str: String): NoDataLayout {
        return this
    }

    override fun setEmptyImage(resourceId: Int): NoDataLayout {
        mImg.setImageDrawable(resources.getDrawable(resourceId))
        return this
    }

    fun initViews(context: Context) {
        mImg = ImageView(context)
        mText = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 14f
            setTextColor(0xff999999.toInt())
        }
        mTextGo = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.button_22dp_orange)
            // Records the tap, then sets FindFragment.currentTab to 1 before NaviActivity starts,
            // so the discovery screen can read that tab when it opens via the showFragment extra.
            onClick {
                EventTracker.trackSimpleEvent("进入发现车友圈", "来源", "个人中心我的帖子")
                FindFragment.currentTab = 1
                context.startActivity<NaviActivity>("showFragment" to "FindFragment")
            }
        }
        // A vertical column, centred horizontally, holds the 130dp square image, the message 20dp
        // below it and a 120×44dp button 20dp below that.
        val linearLayout = LinearLayout(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = LinearLayout.VERTICAL
            addView(
                    mImg, LinearLayout.LayoutParams(UiUtils.dipToPx(context, 130f), UiUtils.dipToPx(context, 130f))
            )
            addView(mText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, UiUtils.dipToPx(context, 20f), 0, 0)
            })
            addView(mTextGo, LinearLayout.LayoutParams(this@MyPostNoDataLayout.context.dip(120), this@MyPostNoDataLayout.context.dip(44)).apply {
                setMargins(0, UiUtils.dipToPx(context, 20f), 0, 0)
            })
        }
        // The column is centred horizontally inside this layout with a fixed top margin.
        addView(linearLayout, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            topMargin = 332
        })
        // Defaults, which setEmptyText and setEmptyImage can replace later.
        mText.text = "您还没有发帖哦~"
        mTextGo.text = "去逛逛"
        mImg.setImageDrawable(resources.getDrawable(R.drawable.topic_img_none))
    }
}
