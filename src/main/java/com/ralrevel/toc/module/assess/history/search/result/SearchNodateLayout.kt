/*
 * Empty-state view for search result lists: a grey, centred message placed 50dp below the top on a
 * white background. Only setEmptyText has an effect; the image and subtext setters just return the
 * view for chaining.
 */
package com.ralrevel.toc.module.assess.history.search.result

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.component.refresh.interfaces.NoDataLayout
import org.jetbrains.anko.dip

/**
 * Every constructor chains into the three-argument one, so the init block runs the same way
 * however the view is created.
 */
class SearchNodateLayout : NoDataLayout {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Declared before the init block, so it already exists when init configures it and adds it.
     */
    private val textView: TextView = TextView(context)

    init {
        textView.apply {
            gravity = Gravity.CENTER
            textSize = 14f
            text = "暂无搜索结果"
            setTextColor(0xFF999999.toInt())
        }
        this.addView(textView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    topMargin = dip(50)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                })
        this.setBackgroundColor(Color.WHITE)
    }

    override fun setEmptyText(s: String?): NoDataLayout {
        textView.text = s
        return this
    }

    override fun setEmptyImage(drawable: Int): NoDataLayout {
        return this
    }

    override fun setEmptySubText(s: String?): NoDataLayout {
        return this
    }
}
