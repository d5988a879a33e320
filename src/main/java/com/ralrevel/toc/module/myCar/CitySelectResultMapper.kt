/*
 * Maps a result Intent to its "city_info" parcelable, giving null when that extra is absent.
 */
package com.ralrevel.toc.module.myCar

import android.content.Intent
import com.privetor.data.CityInfo
import rx.functions.Func1

object CitySelectResultMapper : Func1<Intent, CityInfo?> {

    override fun call(t: Intent): CityInfo? {
        return t.getParcelableExtra<CityInfo>("city_info")
    }
}
