package com.ralrevel.toc.module.orc.core

import java.io.Serializable

/** A recognized VIN ("vin_scan_result") and the pictures it was read from, if kept. */
class VinResult(val result: String?, val picPaths: ArrayList<String>? = null) : Serializable
