package com.ralrevel.toc.data.sellcar

/** A picture of the sell-car page with its pixel size. */
class Image(val url: String?, val width: Int, val height: Int)
