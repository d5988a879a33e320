/*
 * Subclassing TypeToken records KeepSellCheckPhotoBean as its type argument, which Gson reads back
 * through getType().
 */
package com.ralrevel.toc.module.keepSell

import com.caltevio.data.keepsell.KeepSellCheckPhotoBean
import com.google.gson.reflect.TypeToken

class KeepSellCheckPhotoTypeToken : TypeToken<KeepSellCheckPhotoBean>()
