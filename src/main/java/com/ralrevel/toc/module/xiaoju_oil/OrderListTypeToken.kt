/*
 * Gson type token describing a List of XiaoJuOrderInfo, used for generic deserialization.
 */
package com.ralrevel.toc.module.xiaoju_oil

import com.ralrevel.toc.module.xiaoju_oil.bean.XiaoJuOrderInfo
import com.google.gson.reflect.TypeToken

class OrderListTypeToken: TypeToken<List<XiaoJuOrderInfo>>() {}
