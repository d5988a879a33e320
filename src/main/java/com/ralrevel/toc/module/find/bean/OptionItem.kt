/*
 * Pairs a display name with a string id for one selectable option.
 */
package com.ralrevel.toc.module.find.bean

import androidx.annotation.Keep

@Keep
data class OptionItem(
    val name : String,
    val id : String
)
