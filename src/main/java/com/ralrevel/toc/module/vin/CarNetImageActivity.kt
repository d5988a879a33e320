/*
 * Shows a swipeable gallery of car pictures passed in the launching intent, with a strip of
 * thumbnails beneath it. Both the thumbnail list and the pager take the same list, and
 * currentIndex links them. Tapping a thumbnail moves the pager. Each page change updates the
 * counter, the title and the highlighted thumbnail.
 */
package com.ralrevel.toc.module.vin

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.extensions.cast

import app.extensions.loadImage

import app.extensions.loadImageWithCallback

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericAdapter
import com.privetor.adapter.baseAdapter.ViewPagerAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.PositionBinder
import com.privetor.data.vin.VinRecognizeInfo
import com.ralrevel.kotlin.listener.onPageSelectedListener
import com.github.chrisbanes.photoview.PhotoViewAttacher
import kotlinx.android.synthetic.main.activity_car_net_image.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * @Description 车型库图片页面
 */
class CarNetImageActivity : NoFragmentActivity() {
    /**
     * Position of the page on screen. The thumbnail renderer reads it at draw time to pick the
     * highlighted item, so it must be updated before the list is redrawn.
     */
    var currentIndex = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_net_image)
        setTitleBar("", R.drawable.left_arrow, 0)

        icon1.onClick clickListener@{
            finish()
        }
        initViews()
    }

    private fun initViews() {
        // The caller must put the picture list under "list"; if that extra is missing, the
        // unchecked cast throws.
        val list = intent.getSerializableExtra("list") as List<VinRecognizeInfo.ModelListInfo.NetPicInfo>
        lv_thumbnail.adapter = GenericAdapter<VinRecognizeInfo.ModelListInfo.NetPicInfo>(this)
                .setParentId(R.layout.car_image_thumb_item)
                .withItems(list)
                .setRenderer(object : PositionBinder<VinRecognizeInfo.ModelListInfo.NetPicInfo> {
                    override fun convert(holder: HolderHelper, item: VinRecognizeInfo.ModelListInfo.NetPicInfo, position: Int) {
                        val iv = holder.getView<ImageView>(R.id.iv)
                        iv.loadImage(item.urlThumb, R.drawable.car_default)

                        holder.getItemView().onClick clickListener@{
                            view_pager.currentItem = position
                        }

                        // Only the thumbnail at currentIndex gets the selection frame. Setting 0
                        // on every other one removes a frame left over from an earlier selection
                        // when the list is redrawn.
                        if(position == currentIndex) {
                            iv.setBackgroundResource(R.drawable.car_img_select_bg)
                        } else {
                            iv.setBackgroundResource(0)
                        }
                    }
                })

        view_pager.adapter = ViewPagerAdapter<VinRecognizeInfo.ModelListInfo.NetPicInfo>(this)
                .setItems(list)
                .setLayoutId(R.layout.preview_imgaeview)
                .setConvertListener { v, item, _ ->
                    val img = v.find<ImageView>(R.id.pre_img)
                    val attacher = PhotoViewAttacher(img)
                    // The attacher is created before the picture arrives, so update() is called
                    // once loading finishes to refit zoom and pan to the new drawable.
                    img.loadImageWithCallback(item.url, R.drawable.car_default) {
                        attacher.update()
                    }
                }

        // Defaults to the first picture. The counter is 1-based, so index 2 in a list of 5 shows
        // "3/5". An index outside the list, or an empty list, makes list[currentIndex] throw.
        currentIndex = intent.getIntExtra("index", 0)
        view_pager.currentItem = currentIndex
        val title = find<TextView>(R.id.title)
        val tvCount = find<TextView>(R.id.tv_count)
        tvCount.text = "${currentIndex + 1}/${list.size}"
        title.text = list[currentIndex].title

        view_pager.addOnPageChangeListener (onPageSelectedListener {
            currentIndex = it
            tvCount.text = "${currentIndex + 1}/${list.size}"
            title.text = list[it].title

            // Scrolls the thumbnail list to the new page, then redraws it so the frame moves to
            // the new position.
            lv_thumbnail.setSelection(it)
            lv_thumbnail.adapter.cast<GenericAdapter<*>>().notifyDataSetChanged()
        })
    }

}
