/*
 * Shows a centered text row that offers, or reports, loading more list items. setStatus stores one
 * of three states with its matching text; a click calls the load-more listener unless the state is
 * STATUS_END, so callers must update the state as loading progresses.
 */
package com.ralrevel.toc.module.order

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.privetor.activity.R

import org.jetbrains.anko.dip

class OrderFooterView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    companion object {
        const val STATUS_LOAD_MORE = 0
        const val STATUS_LOADING = 2
        const val STATUS_END = 1
    }

    private var loadMoreListener: (() -> Unit)? = null
    /**
     * Values other than the three constants are stored but leave the text unchanged.
     */
    private var status: Int = STATUS_LOAD_MORE

    init {
        // Sets the load-more prompt as the initial text before any caller sets a state.
        setStatus(status)
        setTextColor(ContextCompat.getColor(context, R.color.text2))
        setTextSize(14f)
        gravity = Gravity.CENTER

        setOnClickListener {
            // Only STATUS_END blocks clicks; STATUS_LOADING still calls the listener.
            if (status == STATUS_END) return@setOnClickListener
            loadMoreListener?.invoke()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is always exactly context.dip(45), whatever the parent allows.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(context.dip(45), View.MeasureSpec.EXACTLY))
    }


    fun setLoadMoreListener(callback: (() -> Unit)) {
        loadMoreListener = callback
    }

    fun setStatus(status: Int) {
        this.status = status
        when (status) {
            STATUS_END -> text = "已经全部加载完毕"
            STATUS_LOAD_MORE -> text = "点击或上拉加载更多"
            STATUS_LOADING -> text = "正在加载更多数据..."
        }
    }
}
