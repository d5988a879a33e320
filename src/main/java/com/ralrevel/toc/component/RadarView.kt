/*
 * Draws a radar chart: concentric polygon rings with spokes, then a data polygon whose vertices
 * lie at each item's percentage of the radius. setDataList stores at least three items and works
 * out the angle between axes, and onSizeChanged sets the radius from the shorter side. onDraw
 * moves the origin to the view centre and draws the grid, then the data, only once three or more
 * items are set. The paints are created once in init, and their stroke widths are set at each
 * draw.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.privetor.data.RadarData
import org.jetbrains.anko.dip
import kotlin.jvm.JvmOverloads

class RadarView  @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        const val GRID_COLOR = -0x333334
        const val DATA_COLOR = -0x68fe
        const val GRID_STROKE_WIDTH = 0.5f
        const val DATA_STROKE_WIDTH = 1f
    }

    /**
     * Empty until setDataList is called, so nothing is drawn before then.
     */
    private var dataList = ArrayList<RadarData>()
    private var angleStep = 0f
    private var radius = 0f
    /**
     * Percentages are divided by this, so 100 reaches the outer ring and values above 100 extend
     * past it.
     */
    private val maxValue = 100f
    private var gridPaint: Paint? = null
    private var dataPaint: Paint? = null

    private fun initPaints() {
        gridPaint = Paint()
        gridPaint!!.isAntiAlias = true
        gridPaint!!.color = GRID_COLOR
        gridPaint!!.style = Paint.Style.STROKE
        dataPaint = Paint()
        dataPaint!!.isAntiAlias = true
        dataPaint!!.color = DATA_COLOR
        dataPaint!!.style = Paint.Style.FILL_AND_STROKE
    }

    override fun onDraw(canvas: Canvas) {
        // Moving the origin to the centre lets every vertex be computed relative to (0, 0).
        canvas.translate(width / 2f, height / 2f)
        if (hasEnoughData()) {
            drawGrid(canvas)
            drawDataPolygon(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // For example, a 300x200 view gives realSize 200 and radius 100, so the chart fits the
        // shorter side.
        val realSize = h.coerceAtMost(w)
        radius = (realSize / 2).toFloat()
        postInvalidate()
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Draws four rings at 0, one third, two thirds and the full radius, and the i = 0 ring
     * collapses to the centre. Spokes from the centre are drawn only on the outer pass.
     */
    private fun drawGrid(canvas: Canvas) {
        gridPaint!!.strokeWidth = context.dip(GRID_STROKE_WIDTH).toFloat()
        val path = Path()
        val gridPath = Path()
        val step = radius / 3
        for (i in 0..3) {
            val r = i * step
            path.reset()
            for (j in dataList.indices) {
                // Vertex j sits at angle angleStep/2 + j*angleStep, with sin giving x and cos
                // giving y. With 6 items angleStep is about 1.047 rad, so the first vertex is at
                // about 0.524 rad, below and right of centre because canvas y grows downward.
                val x = (r * Math.sin(angleStep / 2 + angleStep * j.toDouble())).toFloat()
                val y = (r * Math.cos(angleStep / 2 + angleStep * j.toDouble())).toFloat()
                if (j == 0) {
                    path.moveTo(x, y)
                } else {
                    path.lineTo(x, y)
                }
                if (i == 3) {
                    gridPath.reset()
                    gridPath.moveTo(0f, 0f)
                    gridPath.lineTo(x, y)
                    canvas.drawPath(gridPath, gridPaint)
                }
            }
            path.close()
            canvas.drawPath(path, gridPaint)
        }
    }

    private fun drawDataPolygon(canvas: Canvas) {
        dataPaint!!.strokeWidth = context.dip(DATA_STROKE_WIDTH).toFloat()
        val path = Path()
        dataPaint!!.alpha = 255
        path.reset()
        for (i in dataList.indices) {
            val data = dataList[i]
            // For example, a percentage of 50 places the vertex at half the radius along its axis.
            val radio = data.percentage / maxValue
            val x = (radius * Math.sin(angleStep / 2 + angleStep * i.toDouble()) * radio).toFloat()
            val y = (radius * Math.cos(angleStep / 2 + angleStep * i.toDouble()) * radio).toFloat()
            if (i == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        path.close()
        // The same path is drawn twice: first as an opaque outline, then as a fill at alpha 128.
        dataPaint!!.style = Paint.Style.STROKE
        canvas.drawPath(path, dataPaint)
        dataPaint!!.alpha = 128
        dataPaint!!.style = Paint.Style.FILL_AND_STROKE
        canvas.drawPath(path, dataPaint)
    }

    /**
     * Throws RuntimeException for null or fewer than three items, since a polygon needs three
     * vertices. The list is stored by reference.
     */
    fun setDataList(dataList: ArrayList<RadarData>?) {
        if (dataList == null || dataList.size < 3) {
            throw RuntimeException("The number of data can not be less than 3")
        }
        this.dataList = dataList
        angleStep = (Math.PI * 2 / dataList.size).toFloat()
        invalidate()
    }

    private fun hasEnoughData(): Boolean {
        return dataList.size >= 3
    }

    init {
        initPaints()
    }
    private var viewCache: HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view for the id, or finds it with findViewById and caches it until
     * clearViewCache.
     */
    fun getViewById(id: Int): View {
        if (viewCache == null) viewCache = HashMap()

        return viewCache!!.run {
            this[id] ?: findViewById<View>(id).apply { this@run[id] = this }
        }
    }

}
