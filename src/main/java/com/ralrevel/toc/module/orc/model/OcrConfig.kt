package com.ralrevel.toc.module.orc.model

/** Settings of the OCR SDK. */
object OcrConfig {
    /** The developer code the OCR SDK is licensed under (set for a real SDK). */
    const val DEV_CODE = "YOUR_OCR_DEV_CODE"
}
