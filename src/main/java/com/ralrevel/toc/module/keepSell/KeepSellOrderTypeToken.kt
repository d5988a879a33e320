/*
 * Captures KeepSellOrderBean in TypeToken's generic superclass so Gson can resolve it via
 * getType().
 */
package com.ralrevel.toc.module.keepSell

import com.caltevio.data.keepsell.KeepSellOrderBean
import com.google.gson.reflect.TypeToken

class KeepSellOrderTypeToken : TypeToken<KeepSellOrderBean>()
