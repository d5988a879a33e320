/*
 * Captures the VideoDetailListBean type for Gson deserialization through a TypeToken subclass.
 */
package com.ralrevel.toc.module.video

import com.privetor.data.topic.VideoDetailListBean
import com.google.gson.reflect.TypeToken

class VideoDetailTypeToken : TypeToken<VideoDetailListBean>()
