/*
 * A video entry whose JSON keys match the property names exactly, underscores included.
 */
package com.ralrevel.toc.data.home_v2

data class HomeVideo(val title: String?,
                     val link:String?,
                     val sub_title_1:String?,
                     val sub_title_2:String?)
