/*
 * Shows a pager of car model images with a title, a picture count, an empty-pictures label and a
 * row of dot indicators. setBanner needs a non-empty model list. It fills the header from the
 * first model, builds the dots and installs a ViewPagerAdapter whose pages are bound by
 * bindViewData. It also registers a page listener. On each selection that listener rebinds the
 * title, count and label for the selected model, rebuilds the dots and passes the position to the
 * optional outer listener. getViewById caches child view lookups by id.
 */
package com.ralrevel.toc.component

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import analytics.Track
import app.extensions.getColorCompat
import app.extensions.hide
import app.extensions.setVisible
import app.extensions.show
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.privetor.data.vin.VinRecognizeInfo
import com.ralrevel.toc.helper.WebLinkHelper
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.vin.CarNetImageActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ImageNoCycleBanner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private lateinit var rootView: View
    /**
     * Outer callback, called from the page listener only when the list holds at least two models.
     */
    var onPageChangeListener: OnPageChangeListener? = null
    /**
     * Holds the dot views from the latest buildIndicators call in model order, cleared and
     * refilled on each call.
     */
    var indicatorImages = ArrayList<ImageView>()
    /**
     * These drawable ids are read when the dots are built, so a change shows on the next rebuild
     * in setBanner or on a page selection.
     */
    var indicatorSelectedResId = R.drawable.vin_dots_focused
    var indicatorUnselectedResId = R.drawable.vin_dots_unfocused
    init {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout, and every later lookup goes through this root.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_img_no_cycle_banner, this, true)
    }
    /**
     * Rebuilds every dot rather than toggling states: one per model, the one at position uses the
     * selected drawable in an 11x4 dp slot, the others 4x4 dp, and each gets 3 dp margins on both
     * sides. For 3 models and position 1 the dot widths are 4, 11 and 4 dp.
     */
    private fun buildIndicators(vinRecognizeInfo: VinRecognizeInfo, position: Int) {
        indicatorImages.clear()
        // Old dots must be removed first, or they would pile up on every page change.
        rootView.findViewById<LinearLayout>(R.id.ll_indicator).removeAllViews()
        for (i in vinRecognizeInfo.modelList.indices) {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            var layoutParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(context.dip(4), context.dip(4))
            if (i == position) {
                imageView.setImageResource(indicatorSelectedResId)
                layoutParams = LinearLayout.LayoutParams(context.dip(11), context.dip(4))
            } else {
                imageView.setImageResource(indicatorUnselectedResId)
            }
            layoutParams.leftMargin = context.dip(3)
            layoutParams.rightMargin = context.dip(3)
            indicatorImages.add(imageView)
            rootView.findViewById<LinearLayout>(R.id.ll_indicator).addView(imageView, layoutParams)
        }
    }

    /**
     * When isStopSell is 1 the new-car badge is hidden and the indicator area loses its click
     * handler. Any other value shows the badge and makes a tap log a tracking event and open this
     * model's detail page. The handler captures modelListInfo, so it is reset on every page
     * selection.
     */
    private fun bindModelTitle(modelListInfo: VinRecognizeInfo.ModelListInfo, size: Int) {
        val bannerTitle = rootView.findViewById<TextView>(R.id.tv_banner_title)
        bannerTitle.text = modelListInfo.modelName
        if (modelListInfo.isStopSell == 1) {
            getViewById(R.id.tv_new_car).hide()
            getViewById(R.id.fl_indicator).setOnClickListener(null)
        } else {
            getViewById(R.id.tv_new_car).show()
            getViewById(R.id.fl_indicator).setOnClickListener { _ ->
                Track().addParam("来源", "车型识别报告页").logEvent("进入新车车型详情页")
                WebLinkHelper.openModelDetail(context, modelListInfo)
            }
        }
    }

    private fun setModelNum(modelListInfo: VinRecognizeInfo.ModelListInfo) {
        // The count row shows only for more than one picture, but its text is always set, for
        // example 4 pictures show the row with the number 4.
        rootView.findViewById<LinearLayout>(R.id.ll_result_num).setVisible(modelListInfo.netPic.size > 1)
        rootView.findViewById<TextView>(R.id.tv_result_num).text = "共" + modelListInfo.netPic.size + "张图"
    }

    /**
     * Convert callback for each pager page: loads item.pic into the page image with a grey
     * placeholder and a default error image.
     */
    fun bindViewData(itemView: View, item: VinRecognizeInfo.ModelListInfo, position: Int) {
        val imageView = itemView.findViewById<ImageView>(R.id.img)
        createLoader(imageView).setErrorRes(R.drawable.img_vin_banner_default)
                .setPlaceholderDrawable(ColorDrawable(context.getColorCompat(R.color.gray_e5e5e5)))
                .loadUrl(item.pic)
        // Shown here only for the page that is current at bind time, which covers the first page
        // before any onPageSelected runs. A non-null but empty netPic counts as empty, a null one
        // does not.
        if (item.netPic != null && item.netPic.size == 0 &&
                position == rootView.findViewById<ViewPager>(R.id.vp_result).currentItem) {
            rootView.findViewById<TextView>(R.id.tv_default).show()
        }
        // A tap opens the picture gallery only when netPic has at least one entry, and null is
        // treated as zero.
        imageView.onClick {
            if ((item.netPic?.size ?: 0) > 0) {
                context.startActivity<CarNetImageActivity>("list" to item.netPic)
            }
        }
    }

    /**
     * Reads modelList[0] directly, so the list must not be empty.
     */
    fun setBanner(vinRecognizeInfo: VinRecognizeInfo) {
        setModelNum(vinRecognizeInfo.modelList[0])

        bindModelTitle(vinRecognizeInfo.modelList[0], vinRecognizeInfo.modelList.size)
        // With a single model the dot row is hidden and no dots are built.
        rootView.findViewById<LinearLayout>(R.id.ll_indicator).setVisible(vinRecognizeInfo.modelList.size > 1)
        if (vinRecognizeInfo.modelList.size > 1) {
            buildIndicators(vinRecognizeInfo, 0)
        }

        rootView.findViewById<ViewPager>(R.id.vp_result).background = null
        rootView.findViewById<ViewPager>(R.id.vp_result)
                .setAdapter(ViewPagerAdapter<VinRecognizeInfo.ModelListInfo>(context).setItems(vinRecognizeInfo.modelList).setLayoutId(R.layout.item_img_pager)
                        .setConvertListener(::bindViewData))
        rootView.findViewById<ViewPager>(R.id.vp_result)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(p0: Int) {
                    }

                    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // The listener closes over vinRecognizeInfo and indexes its modelList by
                        // the selected position.
                        val modelListInfo = vinRecognizeInfo.modelList[position]
                        bindModelTitle(modelListInfo, vinRecognizeInfo.modelList.size)
                        setModelNum(modelListInfo)
                        if (modelListInfo.netPic != null && modelListInfo.netPic.size == 0) {
                            rootView.findViewById<TextView>(R.id.tv_default).show()
                        } else {
                            rootView.findViewById<TextView>(R.id.tv_default).hide()
                        }
                        // With fewer than two models the title, count and label still refresh, but
                        // the dots are not rebuilt and the outer listener is not told.
                        if (vinRecognizeInfo.modelList.size < 2) {
                            return
                        }
                        buildIndicators(vinRecognizeInfo, position)
                        onPageChangeListener?.onPageSelected(position)
                    }
                })
    }

    fun assignPageChangeListener(onPageChangeListener: OnPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener
    }

    interface OnPageChangeListener {
        fun onPageSelected(position: Int)

    }

    /**
     * Created lazily on first lookup, and entries stay until clearViewCache.
     */
    private var viewCache: HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view when present, otherwise finds it with findViewById and stores it
     * under that id before returning it.
     */
    fun getViewById(id: Int): View {
        if (viewCache == null) viewCache = HashMap()

        return viewCache!!.run {
            this[id] ?: findViewById<View>(id).apply { this@run[id] = this }
        }
    }
}
