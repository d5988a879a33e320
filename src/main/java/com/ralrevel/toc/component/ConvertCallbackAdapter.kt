/*
 * Adapts a Kotlin lambda to ViewPagerAdapter.ConvertCallback, passing every convert call's view,
 * item and position unchanged to converter.
 */
package com.ralrevel.toc.component

import android.view.View
import com.privetor.adapter.baseAdapter.ViewPagerAdapter

internal class ConvertCallbackAdapter(private val converter: (View?, Any?, Int) -> Unit) : ViewPagerAdapter.ConvertCallback<Any?> {

    override fun convert(view: View?, item: Any?, position: Int) {
        converter.invoke(view, item, position)
    }

}
