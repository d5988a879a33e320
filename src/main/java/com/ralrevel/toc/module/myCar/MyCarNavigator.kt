/*
 * Helpers for the my-car screens. Two BaseFragment extensions forward feedback to the host
 * activity, but only when it is an EditMyCarActivity. MyCarNavigator opens the find screen or the
 * car edit screen, and copies a CarInfoBean into a DrvingLicenseInfo.
 */
package com.ralrevel.toc.module.myCar

import android.content.Context
import android.content.Intent
import app.event.Event
import com.ralrevel.basic_utils.parseInt

import com.privetor.activity.NaviActivity
import com.privetor.data.Data
import com.privetor.data.service.CarServiceInfo
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.module.find.FindFragment
import org.greenrobot.eventbus.EventBus

/**
 * A null activity (detached fragment) or any other host type makes this a no-op; the message goes
 * to the host's showToast.
 */
fun BaseFragment.showLoading(msg: String) {
    val activity = this.activity
    if (activity is EditMyCarActivity) {
        activity.showToast(msg)
    }
}

fun BaseFragment.hideLoading() {
    val activity = this.activity
    if (activity is EditMyCarActivity) {
        activity.hideLoading()
    }
}

object MyCarNavigator {

/**
 * The refresh event is posted before the activity starts. The shared static
 * FindFragment.currentTab is set to 2 before the intent is sent, so it is already in place when
 * the find screen reads it.
 */
fun openMyCar(context: Context, refreshData: Boolean = false) = with(context) {
    if (refreshData) {
        EventBus.getDefault().post(Event.EventType.REFRESH_USE_CAR);
    }
    FindFragment.currentTab = 2
    val intent = Intent(this, NaviActivity::class.java)
    // With CLEAR_TOP, an existing NaviActivity in the task is reused, and the activities above it
    // are finished.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra("showFragment", "FindFragment")
    intent.putExtra("fragment", "FindFragment")
    startActivity(intent)
}

fun openEditMyCar(context: Context, licenseInfo: DrvingLicenseInfo?) = with(context) {
    val intent = Intent(this, EditMyCarActivity::class.java)
    intent.putExtra("licenseInfo", licenseInfo)
    startActivity(intent)
}

/**
 * A null bean gives null. Otherwise a new DrvingLicenseInfo is filled, and its nested model_info
 * and city_info objects are edited in place.
 */
fun toDrivingLicenseInfo(carInfoBean: CarServiceInfo.CarInfoBean?): DrvingLicenseInfo? {
    if (carInfoBean == null) {
        return null
    }
    val bean = DrvingLicenseInfo()
    bean.vin = carInfoBean.vin
    bean.plate_num = carInfoBean.car_number;
    bean.engine_num = carInfoBean.engine_no
    val brandInfo = bean.model_info
    // Ids arrive as strings, and a null string becomes 0.
    brandInfo.seriesId = carInfoBean.series_id?.parseInt() ?: 0
    brandInfo.brandId = carInfoBean.brand_id?.parseInt() ?: 0
    brandInfo.seriesName = carInfoBean.series_name
    brandInfo.brandName = carInfoBean.brand_name
    // Model fields, registration years and register_date are copied only for a positive model_id.
    // Otherwise model_info keeps its defaults and only the brand and series fields are set.
    if (carInfoBean.model_id > 0) {
        brandInfo.modelId = carInfoBean.model_id
        brandInfo.modelName = carInfoBean.model_name
        brandInfo.maxRegYear = carInfoBean.max_reg_year?.parseInt() ?: 0
        brandInfo.minRegYear = carInfoBean.min_reg_year?.parseInt() ?: 0
        bean.register_date = carInfoBean.reg_date
    }
    val cityInfo = bean.city_info
    val cityId = carInfoBean.city_id?.parseInt() ?: 0
    // City and province are filled only for a positive city id, so a null or zero city_id leaves
    // city_info untouched.
    if (cityId > 0) {
        cityInfo.id = cityId
        var prov = carInfoBean.prov_id
        cityInfo.cityName = carInfoBean.city_name
        if (prov <= 0) {
            // no province given, derive it from the city
            prov = Data.getProvId(Data.getCityName(cityId))
            cityInfo.provinceName = Data.getProvinceName(prov)
        } else {
            cityInfo.provinceName = carInfoBean.prov_Name
        }
        // For example, with prov_id 0 and city id 5, the province id comes from Data by way of the
        // city name for 5, and the province name follows from it.
        cityInfo.provinceId = prov
    }
    bean.default_mile = carInfoBean.mile
    return bean

}
}
