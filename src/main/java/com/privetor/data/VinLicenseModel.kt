/*
 * Mutable holder pairing a VIN with a picture path, both empty by default.
 */
package com.privetor.data

data class VinLicenseModel(
        var vin: String = "",
        var pic_path: String = ""
)
