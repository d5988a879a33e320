/*
 * Gives Gson the VinDiscernInfo type through a TypeToken subclass for deserialization.
 */
package com.ralrevel.toc.module.vin

import com.privetor.data.vin.VinDiscernInfo
import com.google.gson.reflect.TypeToken

class VinDiscernInfoTypeToken : TypeToken<VinDiscernInfo>()
