/*
 * Shows a swipeable preview of the image list passed in the launching intent, and lets the user
 * replace, mosaic or delete the page on screen. The list comes in under "list" and the start page
 * under "index". Every edit targets the pager's current item and then notifies the adapter so the
 * pages redraw. The title follows the position as "n/total" through updateTitle, which reads
 * imgList. finish always returns RESULT_OK with the list as it stands, whether edited or not.
 */
package com.ralrevel.toc.module.camera

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.caltevio.component.ZoomableViewPager
import com.privetor.data.ImgInfo
import com.ralrevel.toc.helper.PhotoPickerHelper
import com.branerio.result.QQResult
import app.extensions.add as addToActivity

import app.extensions.choose

import app.extensions.isEmptyText

import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList

class PreviewActivity : NewBaseActivity() {

    lateinit var imgList: ArrayList<ImgInfo>

    override fun getLayoutId() = R.layout.activity_preview

    override fun initData() {
        setTitleBar("预览", R.drawable.left_arrow, -1)
    }

    override fun initListeners() {
        // Must be assigned before any title update below, because updateTitle reads imgList.size.
        imgList = intent.getParcelableArrayListExtra("list")
        // PreviewImageConverter draws each page. The change listener rebuilds the title from the
        // current item, so item 2 of 5 shows "3/5".
        findViewById<ZoomableViewPager>(R.id.view_pager).adapter = ViewPagerAdapter<ImgInfo>(this).setItems(imgList).setLayoutId(R.layout.item_preview_view_pager).setConvertListener(PreviewImageConverter).setChangeListener {
            findViewById<ZoomableViewPager>(R.id.view_pager).currentItem.run {
                "${this + 1}/${imgList.size}".updateTitle()
            }
        }
        // This jump happens before the page listener is added, so the title for the start page is
        // set by hand on the next line.
        findViewById<ZoomableViewPager>(R.id.view_pager).currentItem = intent.getIntExtra("index", 0)
        "${findViewById<ZoomableViewPager>(R.id.view_pager).currentItem + 1}/${imgList.size}".updateTitle()
        findViewById<ZoomableViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(index: Int) {
                "${index + 1}/${imgList.size}".updateTitle()
            }
        })
        // Click handlers run as coroutines on the UI thread
        findViewById<TextView>(R.id.tv_replace).onClick {
            // The path picked in the popup replaces the image on the current page.
            PhotoPickerHelper.showPickerPopup(findViewById<TextView>(R.id.tv_replace), this@PreviewActivity) {
                replaceImagePath(it)
            }
        }
        findViewById<TextView>(R.id.tv_mosaic).onClick {
            val info = imgList[findViewById<ZoomableViewPager>(R.id.view_pager).currentItem]
            // Sends info.url or info.path to the mosaic screen under "path", chosen by whether
            // path is empty. The "path" returned in the result replaces the current image, and
            // errors go to ErrorPrinter.
            QQResult.with(this@PreviewActivity).startWithPairs(Intent(this@PreviewActivity, MosaicActivity::class.java), "path" to choose(info.path.isEmptyText(), info.url, info.path)).subscribe({
                replaceImagePath(it.getStringExtra("path"))
            }, ErrorPrinter).addToActivity(this@PreviewActivity)
        }
        findViewById<TextView>(R.id.tv_delete).onClick {
            // Deleting the last image leaves the screen, and finish then returns the empty list.
            imgList.removeAt(findViewById<ZoomableViewPager>(R.id.view_pager).currentItem)
            if (imgList.size == 0) {
                onBackPressed()
            } else {
                findViewById<ZoomableViewPager>(R.id.view_pager).adapter!!.notifyDataSetChanged()
            }
        }
    }

    // A single image gets a fixed title, otherwise the position text is shown
    private fun String.updateTitle() {
        if (imgList.size == 1) {
            findViewById<TextView>(R.id.title).text = "预览"
        } else {
            findViewById<TextView>(R.id.title).text = this
        }
    }

    /**
     * Calls clear() on the current ImgInfo and then assigns the new path, so the path is set last.
     */
    fun replaceImagePath(path: String) {
        imgList[findViewById<ZoomableViewPager>(R.id.view_pager).currentItem].run {
            clear()
            this.path = path
        }
        // Notifies the adapter so the converter reloads the page from the new path.
        findViewById<ZoomableViewPager>(R.id.view_pager).adapter!!.notifyDataSetChanged()
    }

    override fun finish() {
        // Also runs after onBackPressed, so the caller gets every replacement and deletion.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("list", imgList)
        })
        super.finish()
    }
}
