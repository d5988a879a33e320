/*
 * Wraps a lambda as a View.OnClickListener and passes the clicked view through.
 */
package com.ralrevel.toc.module.newCar

import android.view.View

internal class FunctionClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
    }
}
