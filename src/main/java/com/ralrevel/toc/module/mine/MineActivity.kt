package com.ralrevel.toc.module.mine

import android.os.Bundle
import com.privetor.activity.BaseActivity
import com.privetor.activity.R

/**
 * The personal centre as a screen of its own (opened from the home title bar and after a web
 * page logs the user out): it shows [MineFragment], whose own back button closes it.
 */
class MineActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.mine_container, MineFragment())
                    .commit()
        }
    }
}
