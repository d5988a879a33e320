/*
 * Builds the empty-result view for a car search: a grey, centred message sits below an image, both
 * stacked in a vertical LinearLayout that is attached with RelativeLayout params so it is centred
 * horizontally and pushed down from the top. Every constructor ends in the three-argument one,
 * which calls setupViews. This means the lateinit image and text views exist before the chainable
 * setters use them, and the default text and image are shown at once.
 */
package com.ralrevel.toc.module.newEnergy

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.component.refresh.interfaces.NoDataLayout

import org.jetbrains.anko.dip

class ConditionSelectCarNoDataLayout : NoDataLayout {
    constructor(context: Context) : this(context, null)
    // attrs is passed on to the three-argument constructor
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * setupViews must run here, because mImg and mText are lateinit and setEmptyImage and
     * setEmptyText would throw if they were called before the views exist.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews(context)
    }
    private lateinit var mImg:ImageView
    private lateinit var mText:TextView

    override fun setEmptyImage(resId: Int): NoDataLayout {
        mImg.setImageDrawable(resources.getDrawable(resId))
        return this
    }

    override fun setEmptySubText(str: String): NoDataLayout {
        return this
    }

    override fun setEmptyText(str: String): NoDataLayout {
        mText.text = str
        return this
    }

    fun setupViews(context: Context) {
        mImg = ImageView(context)
        mText = TextView(context)
        mText.gravity = Gravity.CENTER
        mText.textSize = 14f
        mText.setTextColor(0xff999999.toInt())
        val linearLayout = LinearLayout(context)
        linearLayout.setOrientation(LinearLayout.VERTICAL)
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL)
        // The image fills the column's width and is fixed at 80dp high; the text below keeps its
        // own size, with a 20dp gap above it.
        linearLayout.addView(mImg, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip(80)))
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, context.dip(20), 0, 0)
        linearLayout.addView(mText, layoutParams)
        val centerParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // This margin is in raw pixels, unlike the dip-converted sizes above, so the offset
            // changes with screen density.
            topMargin = 332
            addRule(RelativeLayout.CENTER_HORIZONTAL)
        }
        addView(linearLayout, centerParams)
        // The defaults go through the public setters, so a caller's later setEmptyText or
        // setEmptyImage simply replaces them.
        setEmptyText("非常抱歉，没有找到你想要的车")
        setEmptyImage(R.drawable.car_image)
    }
}
