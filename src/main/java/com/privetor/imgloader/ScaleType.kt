package com.privetor.imgloader

/**
 * 图片缩放方式
 */
enum class ScaleType(val value: Int) {
    /**
     * 不用缩放
     */
    NONE(0),
    /**
     * 裁剪中心区域
     */
    CENTER_CROP(1),
    /**
     * 居中显示，保持长宽比
     */
    CENTER_INSIDE(2),
    /**
     * 适应并居中显示，保持长宽比
     */
    FIT_CENTER(3)
}
