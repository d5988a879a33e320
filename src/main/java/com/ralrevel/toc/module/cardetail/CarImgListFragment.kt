/*
 * Reads a serialized CarBaseInfo from the fragment arguments and lists its picture URLs in a
 * vertical RecyclerView that does not scroll on its own, hiding the whole view when there is no
 * info or no URL. With more than five URLs it first shows five and adds a toggle row that refills
 * the list the adapter holds, switching between that slice and the full list. ImageItemBinder
 * sizes and loads each row's image and opens CarImageActivity at the tapped row. The host activity
 * and the expand handler are told about the title view after setup and after each toggle.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Track
import ui.callback.TextViewCallback
import ui.callback.TextViewHandler
import app.extensions.doDelay

import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.show

import com.privetor.activity.CarImageActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RPAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.privetor.data.CarBaseInfo
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import kotlinx.android.synthetic.main.fragment_car_img_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CarImgListFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated by casting the host activity, so this fragment must be hosted by a
     * CarDetailActivity.
     */
    private var detailListener: TextViewCallback? = null

    /**
     * Optional, and called only from the toggle click, so it has to be registered before the user
     * taps the toggle row.
     */
    private var expandListener: TextViewHandler? = null

    fun setClickExpandListener(clickExpandListener: TextViewHandler) {
        expandListener = clickExpandListener
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, bundle: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_car_img_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = arguments?.getSerializable("baseInfo") as? CarBaseInfo
        val originPicUrls = info?.picUrls?.toList() ?: emptyList<String>()
        if (info == null || originPicUrls.isEmpty()) {
            hide(view)
            Log.i("CarImgListFragment", "onViewCreated: baseInfo == null")
            return
        }
        // The adapter keeps this same list, so the toggle changes it in place and then calls
        // notifyDataSetChanged instead of building a new adapter.
        val imagesUrls = ArrayList<String>(5)

        // The down arrow is the layout's right-hand compound drawable (index 2), tinted blue, and
        // the up arrow gets the same tint so both toggle states match.
        val arrowDown = DrawableCompat.wrap(tv_show_more.compoundDrawables[2])
        DrawableCompat.setTint(arrowDown, getColorCompat(context!!, R.color.blue_2a8cff))
        tv_show_more.setRightDrawable(arrowDown)
        val arrowUp = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, R.drawable.nav_arrow_up)!!)
        DrawableCompat.setTint(arrowUp, getColorCompat(context!!, R.color.blue_2a8cff))

        // Example: 8 URLs show the first 5 plus the toggle row, while exactly 5 URLs show all 5
        // and hide the toggle row.
        if (originPicUrls.size > 5) {
            val sliceUrl = originPicUrls.subList(0, 5)
            imagesUrls.addAll(sliceUrl)
            show(ll_show_more)

            // Captured by the click lambda and flipped only after the list is refilled, so the
            // first tap expands and the second collapses.
            var expanded = false
            ll_show_more.setOnClickListener {
                imagesUrls.clear()
                if (!expanded) {
                    tv_show_more.text = "收起图片"
                    tv_show_more.setRightDrawable(arrowUp)
                    imagesUrls.addAll(originPicUrls)
                } else {
                    tv_show_more.text = "全部展开"
                    tv_show_more.setRightDrawable(arrowDown)
                    imagesUrls.addAll(sliceUrl)
                }
                rv_img_list.adapter?.notifyDataSetChanged()
                expanded = !expanded
                expandListener?.onTextViewUpdated(tv_title)
            }
        } else {
            hide(ll_show_more)
            imagesUrls.addAll(originPicUrls)
        }

        // Each image spans the screen width minus 30dp at a 690:414 ratio; e.g. 1080px at 3x
        // density gives 1080 - 90 = 990 wide and 990 * 414 / 690 = 594 high.
        val screenWidth = context!!.resources.displayMetrics.widthPixels
        val imageWidth = screenWidth - (activity ?: context ?: Car300Application.getInstance()).dip(30)
        val imageHeight = imageWidth * 414 / 690

        rv_img_list.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rv_img_list.adapter = RPAdapter<String>(context, imagesUrls)
            .setLayoutId(R.layout.item_car_detail_image_list)
            .setBindListener(ImageItemBinder(this, imageHeight, imageWidth, info))

        detailListener = activity as CarDetailActivity
        // Waits 300 ms before passing the title view to the host activity.
        doDelay(300.toLong()) { detailListener!!.onTextViewChanged(tv_title) }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class ImageItemBinder(private val fragment: CarImgListFragment,
            private val imageHeight: Int,
            private val imageWidth: Int,
            private val info: CarBaseInfo) : PositionBinder<String> {

        /**
         * The row height is set on every bind so every row gets the computed height, and the same
         * default car image serves as both placeholder and error image.
         */
        override fun convert(holder: HolderHelper, item: String, position: Int) {
            val ivImg = holder.getView(com.caltevio.activity.R.id.iv_img) as ImageView
            ivImg.layoutParams.height = imageHeight
            ivImg.createLoader()
                .placeholder(R.drawable.car_default)
                .error(R.drawable.car_default)
                .resize(imageWidth, imageHeight)
                .load(item)
            holder.itemView.setOnClickListener(ImageClickListener(position))
        }

        /**
         * Holds the position from bind time and sends it as a string under the imgIndex key,
         * together with the full info, after logging a tracking event.
         */
        private inner class ImageClickListener(private val position: Int) : View.OnClickListener {
            override fun onClick(view: View) {
                Track().addParam("来源", "车源详情底部图片区进入").logEvent("进入车源详情图")
                fragment.requireActivity().startActivity<CarImageActivity>(
                    "baseInfo" to info,
                    "imgIndex" to position.toString()
                )
            }
        }
    }
}
