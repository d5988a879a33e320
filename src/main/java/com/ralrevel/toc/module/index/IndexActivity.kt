/*
 * Shows a swipeable guide of three full-screen images followed by a welcome page, with a row of
 * dots that tracks the current page. The pager adapter and the dot row are both built from the
 * same fragment list, so dot i belongs to page i. The page-change listener restyles the dots on
 * every swipe and hides them on the welcome page. Tapping the welcome page's button runs
 * first-launch setup once, returns RESULT_OK and finishes; the back key is swallowed, so that
 * button is the way out.
 */
package com.ralrevel.toc.module.index

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import app.extensions.choose

import app.extensions.invisible

import app.extensions.show


import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.privetor.util.ImageUtil
import com.ralrevel.toc.helper.AppInitializer
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.helper.PrivacyPolicyHelper
import com.ralrevel.toc.module.login.FlashLoginActivity

import kotlinx.android.synthetic.main.activity_index.*

class IndexActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)

        val drawableIds = intArrayOf(R.drawable.index1, R.drawable.index2, R.drawable.index3)
        // The explicit Fragment type argument makes the list a MutableList<Fragment>, so the
        // WelcomeFragment can be appended after the IndexFragments.
        val mFragmentArrays = drawableIds.map<Fragment> { IndexFragment.create(it) }.toMutableList()
        mFragmentArrays.add(WelcomeFragment())

        // The adapter hands out the pre-built instances from the list, so getCount is 4 here:
        // three images plus the welcome page.
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = mFragmentArrays[position]

            override fun getCount() = mFragmentArrays.size
        }

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                when {
                    // The last index, 3, is the welcome page, so the dot row is hidden there
                    // rather than restyled.
                    position == mFragmentArrays.size - 1 -> invisible(ll_indicator)
                    else -> {
                        show(ll_indicator)
                        for (i in 0 until ll_indicator.childCount) {
                            // Every dot is reset on each change; for position 1, dot 1 gets the
                            // focused drawable and dots 0, 2 and 3 get the unfocused one.
                            ll_indicator.getChildAt(i)?.setBackgroundResource(choose(position == i, R.drawable.index_focused, R.drawable.index_unfocused))
                        }
                    }
                }
            }
        })

        // One dot is added per fragment, the welcome page included. Dot 0 starts focused here
        // because the listener above only restyles the dots after a page change.
        for (i in mFragmentArrays.indices) {
            ll_indicator.addView(ImageView(this).apply { setBackgroundResource(choose(i == 0, R.drawable.index_focused, R.drawable.index_unfocused)) },
                LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).also {
                    // LayoutParams margins are raw pixels, so the gap between dots varies with
                    // screen density.
                    it.rightMargin = 8
                    it.leftMargin = 8
                })
        }
    }

    // The back key is swallowed while the guide pages are shown
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    class IndexFragment : BaseFragment() {

        override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return ImageView(context).also { image ->
                val resId = arguments?.getInt("image_res", -1) ?: -1
                if (resId != -1) {
                    val options = BitmapFactory.Options()
                    // RGB_565 uses two bytes per pixel with no alpha, half the memory of the
                    // default ARGB_8888, which matters for full-screen images.
                    options.inPreferredConfig = Bitmap.Config.RGB_565
                    val bitmap = BitmapFactory.decodeResource(resources, resId, options)
                    image.setImageBitmap(ImageUtil.scaleByFactor(bitmap, 0.6f))
                }
            }
        }

        companion object {
            /**
             * The drawable id travels in the arguments bundle under the same "image_res" key that
             * createContentView reads, so it survives fragment recreation.
             */
            fun create(@DrawableRes resId: Int): IndexFragment {
                return IndexFragment().also {
                    it.arguments = Bundle().apply {
                        putInt("image_res", resId)
                    }
                }
            }
        }

    }

    class WelcomeFragment : BaseFragment() {
        override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater!!.inflate(R.layout.fragment_welcome, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The first-launch branch initialises the app, attempts a one-key login with the host
            // activity, and only then clears the flag, so later taps skip straight to finishing.
            requireView().findViewById<View>(R.id.tv_go_main).setOnClickListener {
                if (AppPrefs.isAppFirstIn()) {
                    AppInitializer.init()
                    activity?.let { FlashLoginActivity.tryOneKeyLogin(it) }
                    AppPrefs.clearAppFirstIn()
                }
                // RESULT_OK with an empty Intent tells the caller that the guide was completed.
                activity?.setResult(Activity.RESULT_OK, Intent())
                activity?.finish()
            }
            PrivacyPolicyHelper.fillPrivacyMessage(activity, requireView().findViewById(R.id.tv_wel_text))
        }
    }
}
