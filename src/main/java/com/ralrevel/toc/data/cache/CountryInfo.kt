/*
 * Gson model whose list field is filled from the JSON key list and may be null.
 */
package com.ralrevel.toc.data.cache

import com.google.gson.annotations.SerializedName

data class CountryInfo(@SerializedName("list") var list: List<String>?)
