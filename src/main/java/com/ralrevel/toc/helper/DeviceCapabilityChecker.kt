/*
 * Checks whether the device can actually use its camera and microphone by opening them.
 * isDeviceCapable runs three probes in order and returns false at the first that fails: open the
 * camera and write its parameters back; on Android 6.0+, read the private mHasPermission field by
 * reflection; then start a stereo 16-bit recording. Each probe releases the hardware it opened, so
 * the camera and mic stay free for the app.
 */
package com.ralrevel.toc.helper

import android.hardware.Camera
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build

/**
 *
 * @Description: [设备检测]
 */
object  DeviceCapabilityChecker{

    // 检测摄像头能不能调用，打开后是否能拿到摄像机参数
    // 如果检测结果为true摄像机存在且可用。
    // 如果检测结果为false则代表两种情况，1.摄像机存在但是不能调用，2.摄像头不存在
    private fun testCamera(): Boolean {
        var b = false
        var camera: Camera? = null
        try {
            camera = Camera.open()
            val parameters = camera?.parameters ?: throw(NullPointerException())// 此处若直接camera.getParameters()；camera为空则不能确定是不能调取，还是不存在摄像机
            // Writing the parameters back tests that the camera accepts settings, not just that it
            // can be read. A failure throws, the catch leaves b false.
            camera.parameters = parameters
            b = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Done after the try/catch so the camera is freed on both paths. camera stays null if open
        // threw.
        camera?.release()

        return b
    }

    //6.0以上版本对相机增加了运行时检测，需要对相机权限进行检测。
    private fun checkCameraPermission(): Boolean {
        var result = true
        try {
            val camera = Camera.open()    //6.0+ 可用此方法检测权限
            try {
                val mHasPermission = camera.javaClass.getDeclaredField("mHasPermission")
                mHasPermission.isAccessible = true
                // A missing or non-boolean field throws into the outer catch and leaves result
                // true. So this check only fails when the field reads false.
                result = mHasPermission.get(camera) as Boolean
            } finally {
                camera.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    // 采样率44100是目前的标准
    private const val DEFAULT_SAMPLING_RATE = 44100

    private fun testAudioRecord(): Boolean {
        var b = false
        // The constructor is outside the try, so if it throws, the exception reaches
        // isDeviceCapable's catch and the result is false.
        val rec = AudioRecord(
                MediaRecorder.AudioSource.MIC, DEFAULT_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(DEFAULT_SAMPLING_RATE,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT))

        try {
            // 部分禁用了麦克风权限的设备在此处运行时会抛出异常，跳转到catch
            rec.startRecording()
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { rec.stop() }
            rec.release()
        }

        // 如果麦克风权限正常则录制器状态为录制
        // 如果录制器状态为停止，则代表没有调用麦克风权限
        if (rec.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            b = true
            rec.stop()
            rec.release()
        } else {
            rec.release()
        }

        return b
    }

    /**
     * 检测不具备拍照或者录音设备能力的设备
     *
     */
    fun isDeviceCapable(): Boolean {
        var deviceCapable = false
        try {
            // 测试摄像机
            if (!testCamera()) {
                return false
            }

            // The && short-circuits, so the reflection check runs only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkCameraPermission()) {   // 检测摄像权限
                return false
            }

            if (!testAudioRecord()) {           // 测试麦克风
                return false
            }

            deviceCapable = true
        } catch (e: Exception) {

        }

        // Any exception thrown by a probe skips the assignment above, so the result stays false.
        return deviceCapable
    }
}
