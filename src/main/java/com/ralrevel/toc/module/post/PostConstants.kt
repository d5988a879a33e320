/*
 * Posting limits and keys, all private, so nothing outside this object can read them.
 */
package com.ralrevel.toc.module.post

object PostConstants {
    private const val TAG = "PostActivity"
    private const val INPUT_CONTENT_KEY = "car_friend_input_content"
    private const val VERSION_KEY = "car_friend_post_version"

    private const val MAX_IMAGE_COUNT = 20
    private const val MAX_TEXT_LENGTH = 5000
}
