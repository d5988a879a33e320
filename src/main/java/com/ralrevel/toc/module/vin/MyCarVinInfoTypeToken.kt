/*
 * Gives Gson the MyCarVinInfo type through a TypeToken subclass for deserialization.
 */
package com.ralrevel.toc.module.vin

import com.privetor.data.mycar.MyCarVinInfo
import com.google.gson.reflect.TypeToken

class MyCarVinInfoTypeToken : TypeToken<MyCarVinInfo>()
