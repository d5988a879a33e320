package com.ralrevel.toc.component.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import com.privetor.activity.R

/**
 * 用颜色填充空隙
 */
class NormalTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    private val fillColor: Int
    /**
     * -1 (the value when the attribute is absent) means no limit.
     */
    private val maxWidth: Int //宽度上限
    private val maxHeight: Int //高度上限

    /**
     * onFinishInflate 之后为 true
     */
    private var initialized = false
    private var leftDrawable: Drawable? = null
    private var topDrawable: Drawable? = null
    private var rightDrawable: Drawable? = null
    private var bottomDrawable: Drawable? = null
    private val drawableHeight: Int
    private val drawableWidth: Int

    private val paint: Paint
    private val bounds: Rect

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NormalTextView)
        fillColor = typedArray.getColor(R.styleable.NormalTextView_fillColor, Color.GRAY)
        maxWidth = typedArray.getDimensionPixelSize(R.styleable.NormalTextView_maxWidth, -1)
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.NormalTextView_maxHeight, -1)
        drawableHeight = typedArray.getDimensionPixelSize(R.styleable.NormalTextView_drawableHeight, 0)
        drawableWidth = typedArray.getDimensionPixelSize(R.styleable.NormalTextView_drawableWidth, 0)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = fillColor
        bounds = Rect()
        typedArray.recycle()
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas?) {
        // 内容为空，绘制填充色
        if (text.isNullOrEmpty()) {
            val right = if (maxWidth == -1) {
                measuredWidth
            } else {
                if (measuredWidth > maxWidth) maxWidth else measuredWidth
            }
            val bottom = if (maxHeight == -1) {
                measuredHeight
            } else {
                if (measuredHeight > maxHeight) maxHeight else measuredHeight
            }
            val top = ((measuredHeight - bottom) / 2f + 0.5).toInt()
            bounds.set(0, top, right, bottom + top)
            canvas!!.drawRect(bounds, paint)
        }
        super.onDraw(canvas)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val array = compoundDrawables
        // 构造过程中 setCompoundDrawables 不处理尺寸，加载完成后重新设置
        initialized = true
        setCompoundDrawables(array[0], array[1], array[2], array[3])
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        // Empty text under an AT_MOST width is forced to exactly maxWidth, so the fill block keeps
        // its width.
        if (text.isNullOrEmpty() && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY)
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // setText()
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable)
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        this.leftDrawable = left
        this.topDrawable = top
        this.rightDrawable = right
        this.bottomDrawable = bottom
        // Before onFinishInflate the drawables are stored and passed through untouched.
        if (initialized) {
            if (text.isNullOrEmpty()) {
                super.setCompoundDrawables(null, null, null, null)
                return
            } else {
                // Every drawable gets the same drawableWidth by drawableHeight. Both default to 0,
                // which leaves the drawables with no size.
                val bounds = Rect(0, 0, drawableWidth, drawableHeight)
                left?.setBounds(bounds)
                top?.setBounds(bounds)
                right?.setBounds(bounds)
                bottom?.setBounds(bounds)
            }
        }
        super.setCompoundDrawables(left, top, right, bottom)
    }

}
