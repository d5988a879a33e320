/*
 * Wraps the DetectionOrder rows; with no no-arg constructor, Gson can leave list null despite its
 * non-null type.
 */
package com.ralrevel.toc.module.vehicle_detection.bean

import androidx.annotation.Keep

@Keep
class VehicleDetectionOrderEntry(
    val list: List<DetectionOrder>
)
