/*
 * Runs onClick only when intervalMillis has passed since the previous click on any
 * DebounceClickListener, as all share ClickTimeStore's timestamp, which ignored clicks also reset.
 */
package com.ralrevel.toc.component

import android.view.View

class DebounceClickListener(
    private val intervalMillis: Long = 300L,
    val onClick: (v: View?) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val curClickTime = System.currentTimeMillis()
        // 两次点击如果两次点击间隔小于最小间隔将不会响应
        if (curClickTime - ClickTimeStore.lastClickTime >= intervalMillis)
            onClick.invoke(v)
        // 更新最后一次点击时间
        ClickTimeStore.lastClickTime = curClickTime
    }

}
