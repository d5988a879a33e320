/*
 * Rx filter predicate that lets a city result through only when it is non-null.
 */
package com.ralrevel.toc.module.myCar

import com.privetor.data.CityInfo
import rx.functions.Func1

object CityNonNullFilter : Func1<CityInfo?, Boolean> {

    override fun call(t: CityInfo?): Boolean {
        return t != null
    }
}
