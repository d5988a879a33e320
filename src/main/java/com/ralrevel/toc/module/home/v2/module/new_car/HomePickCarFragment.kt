/*
 * Shows a home-page module for picking new cars: a flipper of rotating text lines and up to three
 * series bars ranked by complaint count, all loaded from home/pick_car. onFirstViewCreated
 * installs the flipper adapter and hides fl_more. onFirstVisible fetches the data, and on success
 * bindCar fills the views before fl_more is shown; on failure fl_more is hidden. The hasRankData
 * flag, set by bindCar, stops refreshContent and onRetry from fetching again. The flipper follows
 * the fragment lifecycle and is stopped whenever the fragment is stopped or hidden.
 */
package com.ralrevel.toc.module.home.v2.module.new_car

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.privetor.activity.R
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.component.TextProgressBar
import com.ralrevel.toc.data.home_v2.HomePickCar
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.Refreshable

import analytics.Track
import app.extensions.hide

import app.extensions.show

import app.net.HttpClient

import app.network.ApiClient
import app.route.Router

import kotlinx.android.synthetic.main.fragment_home_pick_car.*

import org.jetbrains.anko.textColorResource

/**
 * 挑新车模块
 */
class HomePickCarFragment : BaseFragment(), HomeV2ChildCallback, Refreshable {


    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_pick_car, container, false)
    }

    private fun bindCar(car: HomePickCar) {
        // A single rotate entry is repeated, so ["a"] becomes ["a", "a"] and the flipper gets two
        // items; a list of any other size is passed through unchanged.
        val rotate = if (car.rotate != null && car.rotate.size == 1)
            car.rotate.toMutableList() + car.rotate[0]
        else car.rotate
        (v_filpper.adapter as? GenericListAdapter<String>)?.setItems(rotate)

        if (car.rankList.isNullOrEmpty()) {
            //啥也不用做了
        } else {
            // The bar maximum is the largest complainAmount but never less than 100. For example,
            // amounts 30 and 80 give 100, while 30 and 250 give 250, so all three bars share one
            // scale.
            val max = car.rankList.iterator().asSequence().fold(100) { max, item ->
                Math.max(item.complainAmount, max)
            }
            // Only the first three entries have views; later entries are ignored, and if there are
            // fewer than three, the remaining slots are left unbound.
            car.rankList.forEachIndexed { index, leseRank ->
                when (index) {
                    0 -> {
                        bindRankItem(leseRank, iv_brand_1, pb_1, max)
                    }
                    1 -> {
                        bindRankItem(leseRank, iv_brand_2, pb_2, max)
                    }
                    2 -> {
                        bindRankItem(leseRank, iv_brand_3, pb_3, max)
                    }
                    else -> {
                        //do Nothing
                    }
                }
            }
        }
        // Without moreBt, tv_more keeps its layout text and gets no click handler.
        car.moreBt?.let { moreBt ->
            tv_more.setText(moreBt.title)
            tv_more.setOnClickListener {
                Track().addParam("来源", "首页-挑车-查看车辆投诉排行榜")
                        .logEvent("进入排行榜")
                Router.navigator.from(context!!)
                        .url(moreBt.url)
                        .start()
            }
        }
        // The flag is set after any successful bind, even one with an empty rankList, and from
        // then on refetches are skipped.
        hasRankData = true
    }

    override fun showHomeInfo(homeInfo: HomeV2Info) {

    }

    override fun onFirstViewCreated() {
        // Rows use the platform's one-line list item layout and are styled by the shared
        // TextItemBinder.
        v_filpper.adapter = GenericListAdapter<String>(context)
                .setLayoutId(android.R.layout.simple_list_item_1)
                .setItemBinder(TextItemBinder.instance)
        fl_more.hide()
    }

    /**
     * Flipping pauses while the fragment is hidden and resumes when it is shown again, in addition
     * to the onStart and onStop handling.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            v_filpper.stopFlipping()
        } else {
            v_filpper.startFlipping()
        }
    }

    override fun onFirstVisible() {
        HttpClient.fromFragment(this).path("home/pick_car")
                .params(ApiClient.defaultParams())
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<HomePickCar>>() {
                    // On failure fl_more stays hidden; on success it is shown only after bindCar
                    // has filled the views.
                    override fun onFailed(error: String?) {
                        fl_more.hide()
                    }

                    override fun onSuccess(ro: JsonObjectInfo<HomePickCar>?) {
                        if (!HttpClient.isSuccess(ro)) {
                            return
                        }
                        val homePickCar = ro!!.data
                        bindCar(homePickCar)
                        fl_more.show()
                    }
                })
    }

    /**
     * Read by refreshContent and onRetry: once it is true, neither of them fetches data again.
     */
    private var hasRankData: Boolean = false

    override fun showCity(cityInfo: CityInfo) {
    }

    override fun onStart() {
        super.onStart()
        v_filpper.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        v_filpper.stopFlipping()
    }

    override fun onRefresh() {
    }

    override fun refreshContent() {
        if (hasRankData) return
        onFirstVisible()
    }

    override fun onRetry() {
        if (hasRankData) return
        onFirstVisible()
    }

    /**
     * Loads the series image, labels the bar with the series name and complaint count, and sets
     * the shared max before setting progress with the second argument true.
     */
    private fun bindRankItem(leseRank: HomePickCar.LeseRank, iv_brand_1: ImageView, pb_1: TextProgressBar, max: Int) {
        iv_brand_1.createLoader().error(R.drawable.home_normal_tiaoche).placeholder(R.drawable.home_normal_tiaoche)
                .load(leseRank.seriesImg)
        pb_1.setLeftText(leseRank.seriesName)
        pb_1.setProgressText("${leseRank.complainAmount}条投诉")
        pb_1.setMaxProgress(max)
        pb_1.setProgress(leseRank.complainAmount, true)
        // One listener is shared by the image and the bar; openSeries receives a LeseRank, so the
        // complaint tab extra is added.
        View.OnClickListener {
            Track().addParam("来源", "首页新车投诉条")
                    .logEvent("进入本地新车底价车系页")
            openSeries(context!!, leseRank)
        }.apply {
            iv_brand_1.setOnClickListener(this)
            pb_1.setOnClickListener(this)
        }
    }


    /**
     * The binder holds no state, so one shared instance serves every row; text is kept to one
     * line, ellipsized at the end, set to 12sp and coloured with gray_999999.
     */
    private class TextItemBinder : ItemBinder<String> {
        companion object {
            val instance = TextItemBinder()
        }

        override fun convert(helper: HolderHelper, item: String?) {
            val tv = helper.getView<TextView>(android.R.id.text1)
            tv.maxLines = 1
            tv.ellipsize = TextUtils.TruncateAt.END
            tv.text = item
            tv.textSize = 12f
            tv.textColorResource = R.color.gray_999999
        }

    }
}
