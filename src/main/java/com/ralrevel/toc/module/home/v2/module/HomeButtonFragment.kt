/*
 * Renders one home-screen module made of a single row of top buttons and a "my car" entry.
 * showHomeInfo drives the layout: showTopButtons and updateMyCarVisibility each report whether
 * they displayed something, and the root view stays hidden unless one of them did. The my-car text
 * and click action come from showMyCarEntry, which calls home/my_car and then either binds the car
 * through bindMyCarInfo or falls back to resetMyCarEntry. That refresh runs on first visibility
 * and again on EventBus events, with the bus registered in onViewCreated and unregistered in
 * onDestroyView.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import analytics.Track
import app.extensions.getColorCompat

import app.extensions.hide

import app.extensions.isNotEmptyText

import app.extensions.show

import app.event.Event.EventType

import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.NaviActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.home.HomeButton
import com.privetor.data.mycar.HomeMyCarInfo
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.CantVerticallyScrollGradLayoutManager
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.myCar.MyCarNavigator
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import kotlinx.android.synthetic.main.fragment_home_button_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.support.v4.startActivity

class HomeButtonFragment : BaseFragment(), HomeV2ChildCallback {

    override fun onRefresh() {
    }

    override fun onRetry() {
    }

    /**
     * Returns false and hides the list when the button list is null or empty. Otherwise it shows
     * at most the first four buttons, and the grid gets one column per shown button: 6 buttons
     * give subList(0, 4) and 4 columns, while 3 buttons give 3 columns.
     */
    private fun showTopButtons(homeInfo: HomeV2Info): Boolean {
        val topButtons = homeInfo.topButton?.buttons
        val gridNum = topButtons?.size ?: 0
        if (topButtons == null || gridNum == 0) {
            hide(rv_top_list)
            return false
        }
        show(rv_top_list)
        var firstNum = gridNum
        var firstButtons = topButtons
        // at most four buttons are shown in one row
        if (gridNum > 4) {
            firstButtons = topButtons.subList(0, 4)
            firstNum = 4
        }
        // context!! requires the fragment to be attached when showHomeInfo calls this.
        rv_top_list.layoutManager = CantVerticallyScrollGradLayoutManager(context!!, firstNum)
        rv_top_list.adapter = RBAdapter<HomeButton>(context).setDataList(firstButtons)
            .setLayoutId(R.layout.item_home_v2_top_button)
            .setBindListener(ButtonBinder.instance)
        return true
    }

    /**
     * Reads the online flag on every access, so separate checks can see different values if the
     * online info changes.
     */
    private val isHomeAEnabled: Boolean
        get() = DataLoader.getOnlineInfo().showHomeA()

    /** Loads the user's car for the entry; resets the entry when logged out, failed or unbound. **/
    private fun showMyCarEntry(isRequest: Boolean) {
        // A logged-out user gets the default entry and no request is sent.
        if (!LoginHelper.isLoggedIn()) {
            resetMyCarEntry(false)
            return
        }
        HttpClient.fromFragment(this)
            .path("home/my_car")
            .params(ApiClient.defaultParams())
            .execute(object : HttpClient.HttpCallback<JsonObjectInfo<HomeMyCarInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<HomeMyCarInfo>?) {
                    // An unsuccessful response resets without opening the editor, even when
                    // isRequest is true.
                    if (!HttpClient.isSuccess(info)) {
                        resetMyCarEntry(false)
                        return
                    }
                    val homeMyCarInfo = info!!.data
                    // Only non-null data for a bound car is displayed. Null data or an unbound car
                    // falls through to reset with isRequest, so a login started from the entry
                    // leads on to the edit-car page.
                    if (homeMyCarInfo != null && !homeMyCarInfo.unBind()) {
                        bindMyCarInfo(homeMyCarInfo)
                        return
                    }
                    resetMyCarEntry(isRequest)
                }

                override fun onFailed(errorMessage: String?) {
                    resetMyCarEntry(false)
                }
            })
    }

    /** Shows the my-car entry unless home A is enabled or the app is under check. **/
    private fun updateMyCarVisibility(homeInfo: HomeV2Info): Boolean {
        // Hidden when home A is enabled or the app is under check; the return value feeds the
        // root-view decision in showHomeInfo.
        if (isHomeAEnabled || homeInfo.appCheck) {
            hide(ll_my_car)
            return false
        } else {
            show(ll_my_car)
            return true
        }
    }

    private fun bindMyCarInfo(homeMyCarInfo: HomeMyCarInfo) {
        val illegalCount = homeMyCarInfo.untreatedIllegalCount
        var myCarTitle: CharSequence? = homeMyCarInfo.seriesName
        val carNumber: CharSequence? = homeMyCarInfo.carNumber
        // The title falls back from series name to car number to the default text. For example, an
        // empty series name with car number "X" shows "X".
        myCarTitle = when {
            myCarTitle.isNullOrEmpty() && !carNumber.isNullOrEmpty() -> carNumber
            myCarTitle.isNullOrEmpty() -> "爱车估价"
            else -> myCarTitle
        }
        tv_my_car.text = myCarTitle
        val hasIllegal = illegalCount > 0
        val textColor = context!!.getColorCompat(R.color.gray_333333)
        if (hasIllegal) {
            show(iv_illegal_bubble)
        } else {
            hide(iv_illegal_bubble)
        }
        // With an evaluation price, a colored label is followed by the price and a unit suffix;
        // with no price, the default description is used.
        val descBuilder = StyledTextBuilder()
        val evalPrice = homeMyCarInfo.evalPrice
        if (evalPrice.isNotEmptyText()) {
            descBuilder
                .appendSpan("今日估值", ForegroundColorSpan(textColor))
                .appendText(evalPrice + "万")
        } else {
            descBuilder.appendText("价格及违章变化随时看")
        }
        tv_my_car_desc.text = descBuilder

        // hasIllegal and the link are captured at bind time, so the click target only changes when
        // the car info is bound again.
        rl_my_car.setOnClickListener {
            Track().addParam("来源", "首页爱车估值")
                .logEvent("进入我的爱车页")
            //查询违章链接
            if (hasIllegal) {
                startActivity<SimpleWebViewActivity>("url" to homeMyCarInfo.illegalQueryListLink)
            } else {
                context?.let { MyCarNavigator.openMyCar(it) }
            }
        }
    }

    private fun resetMyCarEntry(isRequest: Boolean) {
        // With isRequest true, the edit-car page opens at once before the defaults are applied.
        if (isRequest) context?.let { MyCarNavigator.openEditMyCar(it, null) }
        tv_my_car.text = "爱车估价"
        tv_my_car_desc.text = "价格及违章变化随时看"
        rl_my_car.setOnClickListener {
            Track().addParam("来源", "首页爱车")
                .logEvent("点击首页爱车入口")
            if (LoginHelper.isLoggedIn()) {
                context?.let { MyCarNavigator.openEditMyCar(it, null) }
            } else {
                // After a successful login the entry is reloaded with isRequest true, so a user
                // without a bound car is sent to the edit page.
                LoginHelper.loginWith(context) { showMyCarEntry(true) }
            }
        }
        hide(iv_illegal_bubble)
    }


    internal class ButtonBinder : ItemBinder<HomeButton> {

        /**
         * The same drawable serves as placeholder and error image; clicking a row delegates to the
         * button's own onClick.
         */
        override fun convert(holder: HolderHelper, data: HomeButton) {
            val iv_icon = holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon)
            val loader = createLoader(iv_icon)
                .setErrorRes(R.drawable.home_func_list_item_icon)
                .setPlaceholderRes(R.drawable.home_func_list_item_icon)
            loader.loadUrl(data.icon)
            holder.setText(com.branerio.imlib.R.id.tv_title, data.title)
            holder.itemView.setOnClickListener { v -> data.onClick(v) }

        }

        companion object {
            /**
             * Shared by every adapter that showTopButtons creates; the binder keeps no per-item
             * state.
             */
            val instance = ButtonBinder()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_button_list, container, false)
    }


    override fun onFirstViewCreated() {
        // The root view stays hidden until showHomeInfo finds something to show.
        hide(view)
        if (!isHomeAEnabled) {
            rl_sell_car.setOnClickListener {

                // Uses the stored home city name, with the default value when none is saved, as
                // the region reported to tracking.
                val city = dataLoader.load(Car300Application.context(), "HomeLeftTopCityName", "全国")
                Track().addParam("来源", "首页爱车模块的入口")
                    .addParam("入口的地区", city)
                    .logEvent("进入卖车页")
                (activity as? NaviActivity)?.showFragment("SellCarFragmentA")
            }
        }
    }


    /**
     * The network request is deferred until the fragment is first visible, and it is skipped when
     * home A is enabled.
     */
    override fun onFirstVisible() {
        if (isHomeAEnabled) {
            return
        }
        showMyCarEntry(false)
    }

    override fun showHomeInfo(homeInfo: HomeV2Info) {
        val topButtonsShown = showTopButtons(homeInfo)
        val myCarShown = updateMyCarVisibility(homeInfo)
        // The view is only ever shown here and never hidden again by this method.
        if (topButtonsShown || myCarShown) {
            show(view)
        }
    }

    override fun showCity(cityInfo: CityInfo) {
    }

    /**
     * Runs on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun myCarChange(event: EventType) {
        if (isHomeAEnabled) return
        // Logout resets the entry; a car change or a login success reloads it.
        if (event == EventType.LOGIN_OUT) {
            resetMyCarEntry(false)
        } else if (event == EventType.MY_CAR_CHANGE || event == EventType.LOGIN_SUCCESSS) {
            showMyCarEntry(false)
        }
        // Checked on its own after the branches above. The event value is read as a map with keys
        // "a" and "b" holding nullable strings, and the car entry reloads when either key matches
        // an illegal-message type.
        if (event == EventType.MESSAGE_COUNT) {
            val eventValue = event.value
            var typeA: String? = ""
            var typeB: String? = ""
            if (eventValue is Map<*, *>) {
                typeA = eventValue["a"] as String?
                typeB = eventValue["b"] as String?
            }
            if (typeA == "C2C_FAVOR_CAR_ILLEGAL_MSG" || typeB == "C2C_NEW_ILLEGAL_MSG") {
                showMyCarEntry(false)
            }
        }
    }

    override fun onDestroyView() {
        // The isRegistered guards keep register and unregister balanced across repeated view
        // creation and destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
