/*
 * A vertical LinearLayout for home modules. When the online flag showHomeA() is set, it paints a
 * drawable taken from its attributes behind the content, scaled to full width with its aspect
 * ratio kept, and it also shows a divider before the first child. Children inflated from XML get
 * ModuleLayoutParams, which add 12dp side margins unless that is turned off.
 */
package com.ralrevel.toc.module.home.v2

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.privetor.activity.R
import com.privetor.data.DataLoader

import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin

class HomeModuleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // Image drawn behind the children, scaled to the layout's width
    private var dividerDrawable: Drawable? = null

    init {
        context.obtainStyledAttributes(attrs, R.styleable.HomeModuleLayout).apply {
            if (DataLoader.getOnlineInfo().showHomeA()) {
                dividerDrawable = getDrawable(0)
                // With the image, dividers also appear before the first child; otherwise they
                // appear only between children and after the last one.
                showDividers = SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_BEGINNING or SHOW_DIVIDER_END
            } else {
                dividerDrawable = null
                showDividers = SHOW_DIVIDER_MIDDLE or SHOW_DIVIDER_END
            }
        }.recycle()
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.home_v2_module_divider))
        orientation = LinearLayout.VERTICAL
        if (dividerDrawable != null) {
            // Needed so that onDraw runs and paints the image.
            setWillNotDraw(false)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The image is drawn before super, so the dividers that LinearLayout paints in onDraw land
        // on top of it.
        dividerDrawable?.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        dividerDrawable?.apply {
            // Keeps the aspect ratio: a 750x300 image at w = 1080 gets a height of 1080 * 300 /
            // 750 = 432, and adding 0.5 rounds to the nearest pixel.
            val height = w * intrinsicHeight.toFloat() / intrinsicWidth
            setBounds(0, 0, w, (height + 0.5f).toInt())
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return ModuleLayoutParams(context, attrs)
    }

    class ModuleLayoutParams : LinearLayout.LayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs) {
            c.obtainStyledAttributes(attrs, R.styleable.HomeModuleLayout_Layout).apply {
                if (getBoolean(0, true)) {
                    // This runs after super has parsed the XML, so it replaces any left and right
                    // margins given there; the flag defaults to true.
                    horizontalMargin = c.dip(12)
                }
            }.recycle()
        }

        constructor(width: Int, height: Int) : super(width, height)

        constructor(source: ViewGroup.LayoutParams) : super(source)
    }
}
