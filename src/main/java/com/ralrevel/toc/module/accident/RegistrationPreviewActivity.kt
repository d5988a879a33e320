/*
 * Shows a list of photo paths or URLs in a swipeable pager, with a "current/total" title, and
 * returns the edited list as the activity result. The list comes from the "photos" extra in
 * initListeners. The pager items, the title updates and the replace and delete handlers all use
 * that same list. finish returns it under "result_pics".
 */
package com.ralrevel.toc.module.accident

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.extensions.hide
import app.extensions.loadImage
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.branerio.result.QQResult
import rx.functions.Action1
import kotlinx.android.synthetic.main.activity_preview.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick

class RegistrationPreviewActivity : NewBaseActivity() {

    /**
     * Set in initListeners, changed in place by replace and delete, and returned from finish.
     */
    lateinit var imgList: ArrayList<String>

    override fun initData() {
        setTitleBar("预览", R.drawable.left_arrow, -1)
    }

    override fun getLayoutId() = R.layout.activity_preview

    override fun finish() {
        // RESULT_OK is sent even when the user just backs out, so the caller always gets the list
        // with any deletions or replacements.
        setResult(Activity.RESULT_OK, Intent().putExtra("result_pics", imgList))
        super.finish()
    }

    override fun initListeners() {
        imgList = intent.getStringArrayListExtra("photos")
        view_pager.adapter = ViewPagerAdapter<String>(this@RegistrationPreviewActivity)
                .setItems(imgList)
                .setLayoutId(R.layout.item_preview_view_pager)
                .setConvertListener { view, item, _ ->
                    with(view as ImageView) {
                        if (item.startsWith("http")) {
                            loadImage(item)
                        } else {
                            loadImage("file://$item")
                        }
                    }
                }.setChangeListener {
                    setTitleText("${view_pager.currentItem + 1}/${imgList.size}")
                }
        // Opens on the page given by the "index" extra, or 0 if it is absent. The title is set
        // directly here because the page listener is only added afterwards.
        view_pager.currentItem = intent.getIntExtra("index", 0)
        setTitleText("${view_pager.currentItem + 1}/${imgList.size}")
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Positions are zero-based, so the second of five photos shows "2/5".
                setTitleText("${position + 1}/${imgList.size}")
            }

        })
        tv_replace.onClick {
            // ask the camera for a single replacement photo
            QQResult.with(this@RegistrationPreviewActivity).startWithPairs(
                    Intent(this@RegistrationPreviewActivity, RegistrationCameraActivity::class.java),
                    "max" to 1,
                    "index" to 0)
                    .subscribe(Action1<Intent> { data ->
                        val result = data.getStringArrayListExtra("result_pics")
                        // Only the first returned photo is used; a missing or empty result leaves
                        // the list unchanged.
                        if (result.isNullOrEmpty()) return@Action1
                        replaceCurrentPhoto(result[0])
                    }, Action1<Throwable> { it.printStackTrace() })
        }
        tv_mosaic.hide()
        tv_delete.onClick {
            // Removes the photo on the visible page; when none remain, the screen is left instead
            // of refreshing an empty pager.
            imgList.removeAt(view_pager.currentItem)
            if (imgList.size == 0) {
                onBackPressed()
            } else {
                view_pager.adapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun replaceCurrentPhoto(url: String) {
        val currentItem = view_pager.currentItem

        // Overwrites the entry at the visible page, keeping the list's size and order.
        imgList[currentItem] = url
        view_pager.adapter!!.notifyDataSetChanged()
    }

    private fun setTitleText(text: String) {
        find<TextView>(R.id.title).text = text
    }

}
