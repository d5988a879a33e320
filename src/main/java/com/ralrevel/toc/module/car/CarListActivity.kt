/*
 * Shows a car list fragment filtered by conditions taken from the launch intent. initData reads a
 * SubscribeInfo from the intent, or assembles one from separate extras. buildConditions turns its
 * brand, location and price fields into Condition objects through the data-layer
 * SubscribeInfo.toConditions. An optional sort condition is then appended, and the whole list is
 * passed to a CarFragment through its arguments.
 */
package com.ralrevel.toc.module.car

import android.os.Bundle
import com.ralrevel.basic_utils.parseInt

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.Data
import com.privetor.data.SubscribeInfo
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.toc.data.car.ConditionInfo
import com.ralrevel.toc.data.car.Option
import com.privetor.fragment.CarFragment

class CarListActivity : NewBaseActivity() {

    /**
     * Each present field becomes a single-option ConditionInfo, wrapped in its own data-layer
     * SubscribeInfo and converted. The results are added in the order brand, location, price, and
     * a null info yields an empty list.
     */
    private fun buildConditions(info: SubscribeInfo?): ArrayList<Condition> {
        val list = arrayListOf<Condition>()
        if (info == null) {
            return list
        }

        // Whether a brand condition is added depends only on brandId; series and model fields are
        // copied even when empty.
        if (!info.brandId.isNullOrEmpty()) {
            val brandInfo = ConditionInfo()
            brandInfo.key = "brand"
            brandInfo.type = "brand"
            val option = Option().apply {
                brandId = info.brandId
                brandName = info.brandName
                seriesId = info.seriesId
                seriesName = info.seriesName
                modelId = info.modelId
                modelName = info.modelName
            }
            brandInfo.options = arrayListOf(option)
            // Fully qualified to tell it apart from the imported com.privetor.data.SubscribeInfo
            // that feeds this method.
            val subInfo = com.ralrevel.toc.data.car.SubscribeInfo(
                conditions = arrayListOf(brandInfo)
            )
            list.addAll(subInfo.toConditions())
        }

        // A city id takes precedence, and a province-only condition is built only when no city id
        // is present.
        if (!info.cityId.isNullOrEmpty()) {
            val cityInfo = ConditionInfo()
            cityInfo.key = "cities"
            cityInfo.type = "city"
            val option = Option().apply {
                cityId = info.cityId
                provId = info.provId
                // Both names are looked up in Data from the parsed city id, so info.cityName and
                // info.provName are not used here.
                cityName = Data.getCityName(info.cityId.parseInt())
                provName = Data.getCityProvinceName(info.cityId.parseInt())
            }
            cityInfo.options = arrayListOf(option)
            val subInfo = com.ralrevel.toc.data.car.SubscribeInfo(
                conditions = arrayListOf(cityInfo)
            )
            list.addAll(subInfo.toConditions())
        } else if (!info.provId.isNullOrEmpty()) {
            val provInfo = ConditionInfo()
            provInfo.key = "cities"
            provInfo.type = "city"
            val option = Option().apply {
                provId = info.provId
                // The province name is looked up from the province id in the same way.
                provName = Data.getCityProvinceName(info.provId.parseInt())
            }
            provInfo.options = arrayListOf(option)
            val subInfo = com.ralrevel.toc.data.car.SubscribeInfo(
                conditions = arrayListOf(provInfo)
            )
            list.addAll(subInfo.toConditions())
        }


        if (!info.carPrice.isNullOrEmpty()) {
            val priceInfo = ConditionInfo()
            priceInfo.key = "price"
            priceInfo.type = "price"
            val option = Option().apply {
                // The price string is passed through unchanged as the option value.
                value = info.carPrice
            }
            priceInfo.options = arrayListOf(option)
            val subInfo = com.ralrevel.toc.data.car.SubscribeInfo(
                conditions = arrayListOf(priceInfo)
            )
            list.addAll(subInfo.toConditions())
        }
        return list
    }

    override fun initData() {
        setTitleBar(intent.getStringExtra("title") ?: "车源列表", R.drawable.left_arrow, 0)
        // Without a serialized SubscribeInfo, one is built from separate extras. Missing brand,
        // city and province ids are stored as empty strings; other missing int extras default to 0
        // and are stored as the string "0".
        var info = intent.getSerializableExtra("subscribeInfo") as? SubscribeInfo
        if (info == null) {
            val brandId = intent.getIntExtra("brandId", 0)
            val brandName = intent.getStringExtra("brandName")
            val seriesId = intent.getIntExtra("seriesId", 0)
            val seriesName = intent.getStringExtra("seriesName")
            val cityName = intent.getStringExtra("cityName")
            val cityId = intent.getIntExtra("cityId", 0)
            val provName = intent.getStringExtra("provName")
            val provId = intent.getIntExtra("provId", 0)
            info = SubscribeInfo().also {
                it.brandId = if (brandId == 0) "" else brandId.toString()
                it.brandName = brandName
                it.seriesId = seriesId.toString()
                it.seriesName = seriesName
                it.cityId = if (cityId == 0) "" else cityId.toString()
                it.cityName = cityName
                it.provId = if (provId == 0) "" else provId.toString()
                it.provName = provName
            }
        }
        val conditions = buildConditions(info)
        // The sort condition is added only for a non-empty extra, with the sort value as the
        // Option's second argument.
        intent.getStringExtra("sort_type")?.takeIf { it.isNotEmpty() }?.let {
            conditions.add(
                Condition("sort_type", "", arrayListOf(com.ralrevel.adv_filter.data.Option("sort_type", it, "")))
            )
        }
        val fragment = CarFragment()
        // "type" receives the simple class name "CarListActivity", and "flag" is forwarded as-is,
        // including when the extra is absent.
        val bundle = Bundle().apply {
            putParcelableArrayList("conditions", conditions)
            putString("type", CarListActivity::class.java.simpleName)
            putString("flag", intent.getStringExtra("flag"))
        }
        fragment.arguments = bundle
        // Replace swaps out any fragment already in the container.
        supportFragmentManager.beginTransaction().replace(com.caltevio.activity.R.id.fl_content, fragment)
            .commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_list
    }

}
