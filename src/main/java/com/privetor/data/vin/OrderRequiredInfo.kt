/*
 * Serializable order requirement whose status and type codes are read as flags, where "1" means
 * true.
 */
package com.privetor.data.vin

import java.io.Serializable

class OrderRequiredInfo : Serializable {
    var title: String? = ""
    var status: String? = ""
    var desc: String? = ""
    var type: String? = ""
    val isMust: Boolean
        get() = "1" == status
    val isEngine: Boolean
        get() = "1" == type
}
