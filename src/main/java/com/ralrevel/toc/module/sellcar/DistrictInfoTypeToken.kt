/*
 * Captures the DistrictInfo type for Gson, and loadDistrictInfo reads it.
 */
package com.ralrevel.toc.module.sellcar

import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.google.gson.reflect.TypeToken

class DistrictInfoTypeToken : TypeToken<DistrictInfo>() {}
