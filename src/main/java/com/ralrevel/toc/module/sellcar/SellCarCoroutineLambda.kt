/*
 * Builds a suspend block that returns CacheHelper's sell-car cities when it runs in a coroutine
 * scope.
 */
package com.ralrevel.toc.module.sellcar

import com.ralrevel.toc.helper.CacheHelper
import kotlinx.coroutines.CoroutineScope

internal fun sellCarCoroutineLambda(): suspend CoroutineScope.() -> Any? = {
    CacheHelper.getSellCarCities()
}
