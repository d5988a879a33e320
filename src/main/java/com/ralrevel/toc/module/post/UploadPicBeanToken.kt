/*
 * Gson TypeToken subclass that captures UploadPicBean as the target type for deserialization.
 */
package com.ralrevel.toc.module.post

import com.privetor.data.vin.UploadPicBean
import com.google.gson.reflect.TypeToken

class UploadPicBeanToken : TypeToken<UploadPicBean>()
