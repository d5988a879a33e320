/*
 * A screen with a back-arrow title bar hosts one list fragment, picked by the boolean "video"
 * extra and given the "topic_column_id" extra.
 */
package com.ralrevel.toc.module.topic

import android.os.Bundle
import android.widget.ImageButton
import app.extensions.choose

import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.find.AAutoListFragment
import com.ralrevel.toc.module.find.CarFriendListFragment
import org.jetbrains.anko.sdk27.coroutines.onClick

class TopicListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guess_car)
        val isVideo = intent.getBooleanExtra("video", false)
        setTitleBar(choose(isVideo, "小视频", "有奖猜车"), R.drawable.left_arrow, 0)
        findViewById<ImageButton>(R.id.icon1).onClick { finish() }
        val columnId = intent.getStringExtra("topic_column_id")
        // The "video" flag picks both the title text and the fragment class.
        val fragment: BaseFragment = if (isVideo) {
            AAutoListFragment.newInstance(columnId)
        } else {
            CarFriendListFragment.newInstance(columnId)
        }
        // replace() shows only the chosen list in the R.id.fragment container.
        supportFragmentManager.beginTransaction().replace(R.id.fragment, fragment).commit()
    }
}
