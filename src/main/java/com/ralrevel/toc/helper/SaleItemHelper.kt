package com.ralrevel.toc.helper

import android.content.Context
import android.graphics.Color
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.extensions.hide

import app.extensions.setVisible

import app.extensions.show

import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.DrawableTextView
import com.privetor.data.newcar.NewCarSaleItem
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

/**
 * Holds parameter key names, trend colours and a binder that fills one sale list row from a
 * NewCarSaleItem.ListInfo. bind loads the car picture and builds the title, adding a badge image
 * for stuck items. It then sets the guidance price and trend, followed by city, price, time and
 * the video marker. setPriceTrend turns the trend string into a label, a left icon and a colour
 * taken from trendColors.
 */
object SaleItemHelper {

    const val FROM_HOME_SEARCH_KEY = "from_home_search"

    /**
     * The setters are private to this object, so outside code can only read these key names.
     */
    var brandIdKey = "brand_id"
        private set
    var brandNameKey = "brand_name"
        private set
    var seriesIdKey = "series_id"
        private set
    var seriesNameKey = "series_name"
        private set
    var locationsKey = "locations"
        private set
    var saleableAreaKey = "saleable_area"
        private set
    var priceKey = "price"
        private set
    var priceCustomKey = "price_custom"
        private set
    var colorKey = "color"
        private set

    var modelNameKey = "model_name"
        private set

    /**
     * 降价trend颜色
     */
    val trendColors = hashMapOf(
        "-1" to "#23cd77", //降价
        "0" to "#999999", //无变化
        "1" to "#ff4433"  //涨
    )

    /**
     * 销售列表item渲染
     */
    class SaleItemBinder(val mContext: Context) {

        fun bind(holder: HolderHelper, item: NewCarSaleItem.ListInfo) {
            val ivPic = holder.getView<View>(R.id.iv_pic)
            val loader = createLoader(ivPic)
            // The image is requested at 108×81, and car_default serves as both the placeholder and
            // the error image.
            loader.size(108f, 81f)
                    .error(R.drawable.car_default)
                    .placeholder(R.drawable.car_default)
                    .load(item.carPic)

            val tvTitle = holder.getView<TextView>(R.id.tv_title)

            if (item.stick) {
                val drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_car_list_top)
                // An ImageSpan draws only within its drawable's bounds, so the badge is sized here
                // to 28×14 dp.
                drawable!!.setBounds(0, 0, mContext.dip(28.0f), mContext.dip(14.0f))
                // The leading single space is the character the image span replaces. The next
                // space separates the badge from the model name.
                StyledTextBuilder().appendSpan(" ", ImageSpan(drawable, ImageSpan.ALIGN_BASELINE))
                        .appendText(" " + item.modelName)
                        .applyTo(tvTitle)
            } else {
                tvTitle.text = item.modelName
            }


            val tvGuidance = holder.getView<TextView>(R.id.tv_guidance_price)
            val tvBalance = holder.getView<DrawableTextView>(R.id.tv_balance)
            // With no guidance price, setPriceTrend is skipped completely, so the trend badge
            // stays hidden whatever trend is set.
            if (item.carPrice.isNullOrBlank()) {
                //无指导价 balance隐藏
                tvGuidance.text = "暂无指导价"
                tvBalance.hide()
            } else {
                // For example, carPrice "12.5" displays as "指导价12.5万".
                tvGuidance.text = "指导价" + item.carPrice + "万"
                setPriceTrend(item, tvBalance)
            }

            holder.setText(R.id.tv_city, item.locationInfo)
            holder.setText(R.id.tv_price, item.price + "万")
            holder.setText(R.id.tv_time, item.publishTime)
            val hasVideo = item.hasVideo()
            val videoTip = holder.getView<View>(R.id.iv_video_tip)
            // The video marker is shown only when the item reports a video, and it is hidden
            // otherwise.
            videoTip.setVisible(hasVideo)
        }

        /**
         * 降价判断 0 无降价 1 涨 -1 降价
         */
        private fun setPriceTrend(info: NewCarSaleItem.ListInfo, view: DrawableTextView) {
            // A null or empty trend hides the badge and returns before any text, icon or colour is
            // set.
            val trend = info.trend
            if (trend.isNullOrEmpty()) {
                view.hide(); return
            }
            view.show()
            // The trend must parse as a number, because toFloat throws NumberFormatException
            // otherwise.
            val trendNumber = trend.toFloat()
            var drawableId = 0   // 判断小图标
            val reducePrice = info.reducePrice  // 降价金额
            // For example, trend "-1" with reducePrice "2" gives "降2万" and the down icon, and
            // trend "1" gives "加2万" and the up icon. Zero matches no branch, so drawableId stays
            // 0.
            when {
                trendNumber > 0 -> {
                    drawableId = R.drawable.icon_add_price
                    view.text = "加" + reducePrice + "万"
                }
                trendNumber < 0 -> {
                    drawableId = R.drawable.icon_down_price
                    view.text = "降" + reducePrice + "万"
                }
            }
            // A drawableId of 0 means the trend is zero. That case clears the icon and replaces
            // the text with "原价卖".
            if (drawableId != 0)
                view.setLeftDrawable(ContextCompat.getDrawable(mContext, drawableId))
            else {
                view.setLeftDrawable(null)
                view.text = "原价卖"
            }
            // The colour is looked up by the raw trend string, so "-1" maps to #23cd77 and "1"
            // maps to #ff4433.
            view.textColor = Color.parseColor(trendColors[trend]) // 根据-1 1 0 取颜色
        }
    }

}
