/*
 * Reads the assessment info from the launching intent, sets a titled bar whose left arrow closes
 * the screen, and hands that info to a KeepSellFragment added into the layout's container.
 */
package com.ralrevel.toc.module.keepSell

import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.data.BaseAssessInfo
import kotlinx.android.synthetic.main.activity_keep_sell_back.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class KeepSellWithBackActivity : BaseActivity() {
    private var baseAssessInfo: BaseAssessInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_sell_back)
        // The "baseInfo" extra must be present, because the non-null cast throws otherwise.
        baseAssessInfo = intent.getSerializableExtra("baseInfo") as BaseAssessInfo
        setTitleBar(
                "保卖定价",
                R.drawable.left_arrow,
                0
        )
        icon1.onClick { finish() }
        val fragment = KeepSellFragment()
        fragment.arguments = Bundle().apply {
            if (baseAssessInfo != null) {
                putSerializable("baseInfo", baseAssessInfo)
            }
            // Marks the fragment as hosted by this activity.
            putString("comeFrom", "activity")
        }
        supportFragmentManager.beginTransaction().apply {
            add(R.id.fl, fragment)
            commit()
        }
    }
}
