/*
 * Opens the in-app CameraActivity once camera, audio and storage permissions are granted, and
 * relays the captured photo or video path, or null on back, to the callback. The capture time
 * limit is passed as an extra, and the result comes back through a static callback field on
 * CameraActivity. If the device check fails, a toast is shown instead and the callback is never
 * invoked.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.privetor.data.DataLoader
import com.branerio.imlib.video.CameraActivity
import com.branerio.imlib.video.listener.MediaCallBack
import com.branerio.permission.GrantedListener

internal class CameraPermissionCallback(private val activity: Activity, private val type: String, private val function: (String?) -> Unit) : GrantedListener {
    override fun onGranted() {
        if (DeviceCapabilityChecker.isDeviceCapable()) {
            val intent = Intent(activity, CameraActivity::class.java)
            if (type == VideoSellPicker.ONLY_VIDEO_TYPE) {
                // Only ONLY_VIDEO_TYPE adds this media_type extra. Other types start the camera
                // without it.
                intent.putExtra("media_type", 258)
            }
            val duration = DataLoader.getOnlineInfo().videoSell?.duration ?: 45
            // The online duration is in seconds and the extra is in milliseconds. For example, the
            // fallback of 45 becomes 45000.
            intent.putExtra("media_duration", duration * 1000)
            // The callback lives in a static field, so it must be set before startActivity. Every
            // branch clears it after reporting once, so a later launch does not reuse a stale
            // listener.
            CameraActivity.mCallBack = object : MediaCallBack {
                override fun onClickBack() {
                    function(null)
                    CameraActivity.mCallBack = null
                }

                override fun onImageSuccess(path: String) {
                    function(path)
                    CameraActivity.mCallBack = null
                }

                override fun onVideoSuccess(videoData: Intent) {
                    // The path is read from the video_path extra and may be null if that extra is
                    // absent.
                    val videoPath = videoData.getStringExtra("video_path")
                    function(videoPath)
                    CameraActivity.mCallBack = null
                }
            }
            activity.startActivity(intent)
        } else {
            val toast = Toast.makeText(
                activity,
                "为了程序正常运行请授权应用相关权限（存储、相机、麦克风）", Toast.LENGTH_SHORT
            )
            toast.show()
        }
    }
}
