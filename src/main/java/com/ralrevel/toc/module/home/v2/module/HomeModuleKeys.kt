/*
 * Holds four private string keys for home page modules, readable only inside this object.
 */
package com.ralrevel.toc.module.home.v2.module

object HomeModuleKeys {
    private const val KEY_CAR_LIST = "car_list"

    private const val KEY_NEW_CAR = "new_car"

    private const val KEY_CAR_FRIEND = "car_friend"

    private const val KEY_CAR_VIDEO = "car_video"
}
