/*
 * Shows one fragment per tab position in a container, creating each only on first selection under
 * a tag built from container id and position. Other fragments are hidden, not replaced, so created
 * ones keep their state. Subclasses give the container id and the factory. After reset, selectTab
 * does nothing for the rest of this object's life.
 */
package com.ralrevel.toc.module.home.v2

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class TabFragmentSwitcher(private val mFragmentManager: FragmentManager) {
    private var currentFragment: Fragment? = null
    private var released = false
    /**
     * -1 means nothing is selected; reset sets it back.
     */
    var currentIndex = -1
        private set
    fun getFragment(index: Int): Fragment? {
        val tag = makeFragmentTag(containerId, index)
        return mFragmentManager.findFragmentByTag(tag)
    }

    private fun listFragments(): MutableList<Fragment> {
        val result = mutableListOf<Fragment>()
        for (f in mFragmentManager.fragments) {
            if (f != null) {
                result.add(f)
            }
        }
        return result
    }


    /**
     * For example, container 100 and position 2 give "tab:fragment:100:2", so tabs in different
     * containers do not collide.
     */
    private fun makeFragmentTag(@IdRes containerId: Int, position: Int): String {
        return "tab:fragment:" + containerId + ":" + position
    }


    fun reset() {
        released = true
        val ft = mFragmentManager.beginTransaction()
        // This covers every fragment in the manager, not only those this switcher created.
        for (f in listFragments()) {
            if (!f.isDetached) {
                ft.detach(f)
            }
            if (f.isAdded) {
                ft.remove(f)
            }
        }
        ft.commitNowAllowingStateLoss()
        currentIndex = -1
        currentFragment = null
    }

    fun selectTab(position: Int) {
        if (released) {
            return
        }
        val id = containerId
        val tag = makeFragmentTag(id, position)
        // 如果Fragment已经存在，不需要再创建
        var fragment: Fragment? = mFragmentManager.findFragmentByTag(tag)
        // Re-selecting the current tab commits nothing.
        if (fragment != null && fragment == this.currentFragment) {
            // 和上次一样，没有变化
            return
        }
        val ft = mFragmentManager.beginTransaction()
        // 如果不存在，创建Fragment
        if (fragment == null) {
            fragment = createFragment(position)
            ft.add(id, fragment, tag)
        }
        // 先确保要切换的Fragment已经show
        if (fragment.view != null) {
            ft.show(fragment)
        }
        // 再尝试隐藏另一个
        for (f in listFragments()) {
            // This hides every other live fragment in the manager, including any that are not
            // tabs.
            if (f != fragment && f.isAdded && !f.isDetached && !f.isRemoving) {
                ft.hide(f)
            }
        }
        // Committing now makes the new fragment findable by tag on the next selectTab call.
        ft.commitNowAllowingStateLoss()
        currentFragment = fragment
        currentIndex = position
    }

    @get:IdRes
    abstract val containerId: Int

    abstract fun createFragment(position: Int): Fragment

}
