package com.ralrevel.toc.data.sellcar

/** The pictures shown on the sell-car page (api/lib/Sale_car/page_pic). */
class ImageList(val images: List<Image>?)
