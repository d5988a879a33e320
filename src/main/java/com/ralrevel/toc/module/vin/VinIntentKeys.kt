/*
 * Defines the intent extra keys for passing an order id and a price.
 */
package com.ralrevel.toc.module.vin

object VinIntentKeys {
    const val ORDER_ID_EXTRA = "extra_order_id"
    const val PRICE_EXTRA = "extra_price"
}
