/*
 * Runs onClick only when intervalMillis has passed since this instance's previous click. Every
 * click, run or ignored, resets the timestamp, and its 0 start lets the first click through.
 */
package com.ralrevel.toc.component

import android.view.View

class ThrottledClickListener(
    private val intervalMillis: Long = 300L,
    val onClick: (v: View?) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val curClickTime = System.currentTimeMillis()
        // 两次点击如果两次点击间隔小于最小间隔将不会响应
        if (curClickTime - lastClickTime >= intervalMillis)
            onClick.invoke(v)
        // 更新最后一次点击时间
        lastClickTime = curClickTime
    }

}
