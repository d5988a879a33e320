/*
 * Function object that switches CarLoanActivity between its content and its bad-network layout.
 * LoanLoadErrorAction uses it with false.
 */
package com.ralrevel.toc.module.carloan

import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import app.extensions.hide

import app.extensions.show

import com.privetor.activity.R

internal class NetworkStateToggle(
    private val activity: CarLoanActivity
): (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        // The two views are always set opposite to each other: true shows the scroll view and
        // hides bad_network, and false does the reverse.
        if (available) {
            activity.findViewById<NestedScrollView>(R.id.scroll_view).show()
            activity.findViewById<RelativeLayout>(R.id.bad_network).hide()
        } else {
            activity.findViewById<NestedScrollView>(R.id.scroll_view).hide()
            activity.findViewById<RelativeLayout>(R.id.bad_network).show()
        }
    }
}
