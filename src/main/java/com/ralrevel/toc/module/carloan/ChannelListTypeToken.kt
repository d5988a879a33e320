/*
 * Subclassing TypeToken captures ArrayList<CarloanChannelInfo> so that generic type can be read at
 * runtime.
 */
package com.ralrevel.toc.module.carloan

import com.privetor.data.carloan.CarloanChannelInfo
import com.google.gson.reflect.TypeToken

internal class ChannelListTypeToken: TypeToken<ArrayList<CarloanChannelInfo>>()
