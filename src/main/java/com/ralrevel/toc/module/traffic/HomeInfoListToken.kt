/*
 * Gson type token that keeps the List of HomeInfo element type at runtime.
 */
package com.ralrevel.toc.module.traffic

import com.privetor.data.traffic.TrafficServiceListInfo
import com.google.gson.reflect.TypeToken

internal class HomeInfoListToken :
        TypeToken<List<TrafficServiceListInfo.HomeInfo>>()
