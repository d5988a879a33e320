package com.ralrevel.toc.data.sellcar

/** The districts of a city. */
class DistrictList(val list: List<DistrictInfo> = emptyList())
