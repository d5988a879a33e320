/*
 * Function object shared by ChannelStatusMapper and NonEmptyChannelMapper that reacts on
 * CarLoanActivity's views when no channel is available. It returns its input unchanged, so callers
 * can use it as a pass-through result.
 */
package com.ralrevel.toc.module.carloan

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide

import app.extensions.show

import com.privetor.activity.R

internal class ChannelVisibilityHandler(
    private val activity: CarLoanActivity
): (Boolean) -> Boolean {
    override fun invoke(visible: Boolean): Boolean {
        // Only false changes anything: it shows the no-channel text, hides the channel list, then
        // refreshes the input fields. True leaves the views untouched.
        if (!visible) {
            activity.findViewById<TextView>(R.id.tv_no_channel).show()
            activity.findViewById<RecyclerView>(R.id.rl_channel).hide()
            activity.refreshInputFields()
        }
        return visible
    }
}
