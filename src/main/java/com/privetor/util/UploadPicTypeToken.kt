/*
 * Gives Gson the UploadPicBean type for parsing upload success JSON.
 */
package com.privetor.util

import com.privetor.data.vin.UploadPicBean
import com.google.gson.reflect.TypeToken

class UploadPicTypeToken : TypeToken<UploadPicBean>()
