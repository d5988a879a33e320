/*
 * Hosts the sell-car history screen: it sets the layout and title and turns the icon1 header
 * button into a back arrow.
 */
package com.ralrevel.toc.module.sellcar

import android.os.Bundle
import android.widget.ImageButton
import com.privetor.activity.BaseActivity
import com.privetor.activity.R

class SellCarHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess_history)

        setPageTitle(R.string.sellcar_history_title)
        // Pressing it finishes the activity.
        findViewById<ImageButton>(R.id.icon1).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.icon1).setImageResource(R.drawable.left_arrow)
    }
}
