/*
 * The launcher of CameraActivity implements this and stores it in the activity's static mCallBack.
 */
package com.branerio.imlib.video.listener

import android.content.Intent

/** What the capture screen hands back: nothing (back), a photo path, or the recorded video. */
interface MediaCallBack {
    fun onClickBack()
    fun onImageSuccess(path: String)
    fun onVideoSuccess(videoData: Intent)
}
