package com.ralrevel.toc.module.car.compare

import android.content.Context
import app.extensions.isNotEmptyText

import com.privetor.data.CarBaseInfo
import com.privetor.util.JsonUtil
import com.privetor.util.SpUtils

object CarCompareStore {
    private const val compareKey = "key_compare_car_ids"

    /**
     * Returns the saved ids in a LinkedHashSet, so duplicates collapse. Cars the detail page put
     * in the old JSON list since the last call come first, and are moved over to the saved ids.
     */
    fun getCompareCarIds(context: Context): MutableSet<String> {
        val set = LinkedHashSet<String>()
        val saveKeys = SpUtils.getStringSet(context, compareKey)
        if (SpUtils.getString(context, "compare_car_ids").isNullOrEmpty()) {
            set.addAll(saveKeys)
        } else {
            //兼容旧版本
            val oldString = SpUtils.getString(context, "compare_car_ids")
            if (oldString.isNotEmptyText()) {
                val oldList = JsonUtil.parseListOf(oldString, CarBaseInfo::class.java) as? List<CarBaseInfo>
                if (oldList != null && oldList.isEmpty().not()) {
                    oldList.forEach {
                        set.add(it.id)
                    }
                    set.addAll(saveKeys)
                    saveCompareCarIds(context, set)
                }
                // The old key is removed even when parsing fails or yields no cars, so the same
                // list is not moved twice.
                SpUtils.remove(context, "compare_car_ids")
            }
        }
        set.addAll(saveKeys)
        return set
    }

    fun saveCompareCarIds(context: Context, idSet: MutableSet<String>) {
        SpUtils.putStringSet(context, compareKey, idSet)
    }

}
