/*
 * Hosts MineFragment in fl_mine_content, adding it only when the container is still empty.
 */
package com.ralrevel.toc.module.mine

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R

/**
 * The "mine" page (profile, orders, settings) opened from the home title bar: hosts MineFragment.
 */
class MineActivity : NewBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_mine_host

    override fun initData() {
        // After a recreation the fragment manager already holds the restored MineFragment, so this
        // check keeps it from being added twice.
        if (supportFragmentManager.findFragmentById(R.id.fl_mine_content) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_mine_content, MineFragment()).commit()
        }
    }
}
