/*
 * Rewrites the stored car-list filter conditions and then switches to the car list screen. Each
 * entry point reads the list from CarListFilterStore, drops entries by key, appends the new
 * conditions and writes the list back. It then calls openCarListFragment, which sets the
 * NewCarFragment flags, shows the fragment and posts the refresh event.
 */
package com.ralrevel.toc.module.home.v2.module

import android.content.Context
import app.event.Event.EventType

import com.privetor.activity.NaviActivity
import com.privetor.fragment.NewCarFragment
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.Option
import com.ralrevel.toc.helper.AppPrefs.CarListFilterStore

object CarListNavHelper {

/**
 * "查看更多"标签常量
 */
const val viewMoreLabel = "查看更多"

/**
 * 更新筛选条件后跳转到车辆列表
 * 保留城市条件（keepSortType 为 false 时也保留排序条件），移除其余条件后加入 [condition]
 */
fun Context.go2CarList(condition: Condition?, keepSortType: Boolean = false) {
    if (condition != null) {
        val carListFilter = CarListFilterStore.getConditions()
        // 设置或替换筛选条件
        carListFilter.removeAll { !((!keepSortType && it.key == "sort_type") || it.key == "cities") }
        carListFilter.add(condition)
        CarListFilterStore.setConditions(carListFilter)
    }
    // This runs even when condition is null, so the list opens with the stored filter unchanged.
    openCarListFragment()
}

/**
 * 以 sort_type=5 的排序条件跳转到车辆列表
 */
fun goToVprCarList(context: Context) = with(context) {
    val option = Option("sort_type", "5", "")
    val condition = Condition("sort_type", "", arrayListOf(option), "")
    go2CarList(condition, keepSortType = true)
}

/**
 * 设置筛选条件：只保留城市条件，加入 [condition]，再添加 sort_type=5
 * [condition] 为空时等同于 [goToVprCarList]
 */
fun goToVprCarListWithCondition(context: Context, condition: Condition?) = with(context) {
    if (condition == null) {
        goToVprCarList(this)
        return@with
    }
    // 移除城市以外的筛选条件
    val carListFilter = CarListFilterStore.getConditions()
    carListFilter.removeAll { it.key != "cities" }
    carListFilter.add(condition)
    // 添加 sort_type=5 的排序条件
    val option = Option("sort_type", "5", "")
    val sortCondition = Condition("sort_type", "", arrayListOf(option), "")
    carListFilter.add(sortCondition)
    CarListFilterStore.setConditions(carListFilter)
    openCarListFragment()
}

/**
 * 打开车辆列表 Fragment（对应 NaviActivity.showFragment("CarFragment")）
 * 同时设置 NewCarFragment 的选择标志，并发送刷新车辆列表的事件
 */
fun Context.openCarListFragment() {
    NewCarFragment.shouldSelectUsedCar = true
    NewCarFragment.shouldSelectNewCar = false
    // The flags and the refresh event apply to any Context, but the fragment is only switched when
    // the context is a NaviActivity.
    if (this is NaviActivity) {
        showFragment("CarFragment")
    }
    org.greenrobot.eventbus.EventBus.getDefault().post(EventType.REFRESH_CAR_LIST)
}
}
