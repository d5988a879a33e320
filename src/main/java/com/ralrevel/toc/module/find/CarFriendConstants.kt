/*
 * Holds a single string key constant for a car-friend post version.
 */
package com.ralrevel.toc.module.find

object   CarFriendConstants {
    const val POST_VERSION_KEY = "car_friend_post_version"

}
