/*
 * Shows a sell-car block on the home screen, with up to three buttons built from the home info's
 * middle-button list. The view starts hidden and is shown by showHomeInfo only when the online
 * config's showHomeA() is true. The first button fills the large car row, and the second and third
 * fill the assess and history slots in list order. Any later entries are ignored. The city, retry
 * and refresh callbacks do nothing.
 */
package com.ralrevel.toc.module.home.v2.module.home_b

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.fragment.BaseFragment
import com.privetor.imgloader.ImageLoaderProvider
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import analytics.Track
import app.extensions.hide

import app.extensions.loadImage

import app.extensions.show

import kotlinx.android.synthetic.main.fragment_home_sell_car.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class HomeSellCarFragment : BaseFragment(), HomeV2ChildCallback {

    override fun onFirstViewCreated() {
        hide(view)
        // The large sell-car button logs a tracking event, then asks the host to show the fragment
        // named SellCarFragmentA. If the host is not a NaviActivity, only the event is logged.
        fl_sell_car.onClick {
            Track().addParam("来源", "323版本的卖车大按钮").logEvent("进入卖车页")
            (activity as? NaviActivity)?.showFragment("SellCarFragmentA")
        }
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_home_sell_car, container, false)
    }


    override fun showHomeInfo(homeInfo: HomeV2Info) {
        if (!DataLoader.getOnlineInfo().showHomeA()) {
            hide(view)
            return
        }
        show(view)
        val buttons = homeInfo.middleButton?.buttons
        // A null or empty list hides only the button row, so the block itself stays visible.
        if (buttons.isNullOrEmpty()) {
            hide(ll_button)
            return
        }
        show(ll_button)
        // The non-null assertion holds because the emptiness check above returned false.
        val button = buttons!![0]
        dt_car.text = button.title
        // A literal backslash-n sequence in the sub-title becomes a real line break. An empty
        // sub-title leaves tv_car_desc with its layout text.
        if (!button.sub_title.isNullOrEmpty()) {
            tv_car_desc.text = button.sub_title!!.replace("\\n", "\n")
        }
        ImageLoaderProvider.bitmapBuilder(context).load(button.icon)
                .into(iv_car)
        rl_car.onClick { button.onClick(rl_car) }
        // With fewer buttons than slots, the unused slots are not cleared. A later call with a
        // shorter list leaves the earlier titles, icons and click handlers in place.
        if (buttons.size <= 1) {
            return
        }
        //=============第二个按钮

        val button2 = buttons[1]
        loadImage(iv_assess, button2.icon)
        dt_assess.text = button2.title
        fl_assess.onClick { button2.onClick(fl_assess) }
        if (buttons.size <= 2) {
            return
        }
        //=============第三个按钮

        val button3 = buttons[2]
        loadImage(iv_car_his, button3.icon)
        dt_car_his.text = button3.title
        fl_car_his.onClick { button3.onClick(fl_car_his) }
    }

    override fun showCity(cityInfo: CityInfo) {

    }

    override fun onRetry() {
    }


    override fun onRefresh() {

    }
}
