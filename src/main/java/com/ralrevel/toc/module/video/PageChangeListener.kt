/*
 * VideoActivity implements both: it starts the selected page's player and pauses the player of the
 * page left behind.
 */
package com.ralrevel.toc.module.video

/**
 * Told by [VideoLayoutManager] when a full-screen page settles: which page is shown (and whether
 * it is the last one), and in which direction the user paged away from the previous one.
 */
interface PageChangeListener {
    fun onPageSelected(position: Int, isLast: Boolean)

    fun onPageScrolled(forward: Boolean, fromPosition: Int)
}
