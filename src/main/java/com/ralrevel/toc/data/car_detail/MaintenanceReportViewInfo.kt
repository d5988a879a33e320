/*
 * Wraps one required Mtnc value; unlike SubscribeInfoList, it has no default.
 */
package com.ralrevel.toc.data.car_detail

data class MaintenanceReportViewInfo(
    val mtnc: Mtnc
)
