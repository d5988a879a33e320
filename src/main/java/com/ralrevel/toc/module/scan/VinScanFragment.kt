/*
 * Runs a live camera preview that feeds frames to a VIN recognizer and returns the first
 * non-empty, location-ready result to the calling activity; the user can also pick a photo
 * instead. onFirstViewCreated requests camera and storage permissions, and on grant it starts the
 * VinRecognizer, takes its ocrInfo, adds the finder overlay, opens the camera and posts
 * startPreviewTask. The camera then calls onPreviewFrame, which passes frames to a one-thread
 * executor with a one-slot queue, so at most one frame is being recognized and one is waiting.
 * recognitionDone is shared between the UI and worker threads; it stops frame handling once a
 * result is taken or the fragment is destroyed. A Handler repeats autofocus every 2.5 seconds from
 * the first surfaceChanged until onDestroy.
 */
package com.ralrevel.toc.module.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privetor.activity.R
import com.privetor.activity.comstoncamera.PhotoUtils
import com.privetor.component.DrawableTextView
import com.privetor.data.DataLoader
import com.privetor.data.OnlineInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.privetor.util.ImageUtil
import com.privetor.util.log.LocationChecks
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.ralrevel.toc.module.orc.core.OcrCameraManager
import com.ralrevel.toc.module.orc.core.OrcHelper
import com.ralrevel.toc.module.orc.core.RecogParams
import com.ralrevel.toc.module.orc.core.VinRecognizer
import com.ralrevel.toc.module.orc.core.VinResult
import com.ralrevel.toc.module.orc.view.VinFinderView
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import com.kernal.smartvisionocr.utils.KernalLSCXMLInformation

import app.extensions.add

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import org.jetbrains.anko.sdk27.coroutines.onClick

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class VinScanFragment : BaseFragment(),
    SurfaceHolder.Callback,
    android.hardware.Camera.PreviewCallback {

    companion object {
        // 业务类型的参数键
        const val KEY_BUSINESS_TYPE = "key_bussnesstype"
        /**
         * Stores the business type in the arguments; isGuideEnabled reads it back to decide
         * whether the scan guide is shown.
         */
        fun newInstance(bussinessType: String): VinScanFragment {
            return VinScanFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_BUSINESS_TYPE, bussinessType)
                }
            }
        }

        /**
         * The first one is sent by surfaceChanged. handleMessage then reposts it every
         * AUTO_FOCUS_DELAY_MS until onDestroy removes all handler messages.
         */
        const val MSG_AUTO_FOCUS = 100

        /**
         * 自动对焦间隔
         */
        const val AUTO_FOCUS_DELAY_MS = 2500L
    }

    /**
     * Filled by setupOrcHelper. startPreview receives frameWidth / frameHeight as a float ratio,
     * for example 1280 / 720 gives about 1.78.
     */
    private var frameWidth: Int? = 0

    //启动扫描
    private var scanEnabled = false
    private var frameHeight: Int? = 0
    private val regionIds = ArrayList<Int>()
    private var previewSize: Camera.Size? = null
    /**
     * Set by the worker once a result is accepted, and by onDestroy. onPreviewFrame checks it
     * first, so no more frames are queued after either event.
     */
    var recognitionDone = false
    private var scanResult: VinResult? = null
    private var ocrInfo: KernalLSCXMLInformation? = null
    private var vinRecognizer: VinRecognizer? = null
    /**
     * Indexes ocrInfo.template in initFinderView, checkLicenseMode and the recognition params. It
     * stays 0 in this class.
     */
    private var templateIndex = 0
    /**
     * The first openCamera skips starting the preview, because the permission callback posts
     * startPreviewTask right after it. Later reopens from onResume start the preview directly.
     */
    private var firstOpen = true
    private var displayOrientation = 0
    private var displayRotation = 0
    private var camera: Camera? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var orcHelper: OrcHelper? = null
    private var flashOn = false
    private var vibrator: Vibrator? = null
    var finderView: VinFinderView? = null
    /**
     * One worker thread with a one-slot queue. The DiscardPolicy set in onFirstViewCreated drops
     * any extra task silently instead of throwing RejectedExecutionException.
     */
    private val executor =
        ThreadPoolExecutor(
            1,
            1,
            3,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(1)
        )
    /**
     * Changed only on the worker and read by onPreviewFrame. A frame is submitted only while it is
     * 0, and the one-slot queue bounds any frame submitted before the worker increments it.
     */
    private var pendingFrames = 0
    private var mobileLicenseMode = false
    private val recogParams = RecogParams()
    /**
     * Runs on the UI thread and does nothing while camera is null. Besides starting the preview,
     * it caches the preview size for recognition and forces the torch off, so the flash label and
     * icon match the camera after every (re)start.
     */
    private val startPreviewTask = Runnable {
        if (camera != null) {
            OcrCameraManager.getInstance(activity)
                .startPreview(
                    this@VinScanFragment, surfaceHolder, activity, camera, frameWidth!! / frameHeight!!.toFloat(),
                    regionIds, false, displayOrientation, mobileLicenseMode
                )

            previewSize = camera!!.parameters.previewSize
            //一进入页面显示闪光灯没打开
            flashOn = false
            OcrCameraManager.getInstance(context).setFlashOff(camera)
            requireView().findViewById<DrawableTextView>(R.id.cb_flash).text = "轻触点亮手电筒"
            requireView().findViewById<DrawableTextView>(R.id.cb_flash)
                .setTopDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.flashlight_off))
        }
    }

    override fun onFirstViewCreated() {
        // Without this handler, the default policy would throw when frames arrive while the queue
        // is full.
        executor.rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
        orcHelper = OrcHelper(activity)
        // Read once here; openCamera turns it into displayOrientation each time it opens the
        // camera.
        displayRotation = activity?.windowManager?.defaultDisplay?.rotation ?: 0
        // Must run before any preview start, because startPreviewTask and openCamera divide
        // frameWidth by frameHeight.
        setupOrcHelper()
        surfaceHolder = requireView().findViewById<SurfaceView>(R.id.surfaceView).holder
        surfaceHolder?.addCallback(this)
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        // A denial closes the hosting activity, so the screen never runs without camera access.
        PermissionRequest.with(
            activity,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).request(
            com.branerio.permission.GrantedListener {
                // The recognizer must be started before its ocrInfo is read. initFinderView
                // depends on ocrInfo, and openCamera must run before startPreviewTask, which does
                // nothing while the camera is null.
                vinRecognizer = VinRecognizer(activity)
                vinRecognizer!!.start()
                ocrInfo = vinRecognizer!!.ocrInfo
                initFinderView()
                openCamera()
                activity?.runOnUiThread(startPreviewTask)
            },
            com.branerio.permission.DeniedListener {
                activity?.finish()
            }
        )

        // flashOn mirrors the torch state. Each branch switches the torch and updates the toggle's
        // text and icon together.
        requireView().findViewById<DrawableTextView>(R.id.cb_flash).onClick {
            if (!flashOn) {
                flashOn = true
                OcrCameraManager.getInstance(context).setFlashOn(camera)
                requireView().findViewById<DrawableTextView>(R.id.cb_flash).text = "轻触关闭手电筒"
                requireView().findViewById<DrawableTextView>(R.id.cb_flash)
                    .setTopDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.flashlight_on))
            } else {
                flashOn = false
                OcrCameraManager.getInstance(context).setFlashOff(camera)
                requireView().findViewById<DrawableTextView>(R.id.cb_flash).text = "轻触点亮手电筒"
                requireView().findViewById<DrawableTextView>(R.id.cb_flash)
                    .setTopDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.flashlight_off))
            }
        }

        // Opens a picker limited to one image, keeps the first path, and returns it as
        // "vin_scan_path" with RESULT_OK. Errors are only printed, and the subscription is bound
        // to this fragment through add.
        requireView().findViewById<DrawableTextView>(R.id.dt_photo).onClick {
            EventTracker.trackSimpleEvent("流识别页面点击选择行驶证照片", "来源", "车架号流识别页面")
            QQResult.with(requireContext()).start(
                Matisse.from(activity)
                    .choose(MimeType.ofImage())
                    .theme(R.style.EditUserInfoStyle)
                    .countable(true)
                    .maxSelectable(1)
                    .imageEngine(ImageLoaderEngine())
                    .createIntent()
            ).map {
                Matisse.obtainPathResult(it)
            }.map { it[0] }
                .subscribe({
                    val intent = Intent()
                    intent.putExtra("vin_scan_path", it)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }, {
                    it.printStackTrace()
                })
                .add(this@VinScanFragment)
        }
        updateGuideVisibility()

    }

    private fun updateGuideVisibility() {
        val onlineInfo = DataLoader.getOnlineInfo()
        // The guide is shown only when the online config enables it and the business type is
        // listed in isGuideEnabled.
        if (isGuideEnabled(onlineInfo)) {
            requireView().findViewById<TextView>(R.id.txt_scan_guid).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_scan_guid).text = getGuideText(onlineInfo)
        } else {
            requireView().findViewById<TextView>(R.id.txt_scan_guid).visibility = View.GONE
        }
    }

    private fun getGuideText(it: OnlineInfo): CharSequence {
        val defaultText = "推荐扫描行驶证，查询成功率更高"
        // Falls back to the built-in text when the config's guide text is null.
        return it.vinScanGuid?.text ?: defaultText
    }

    private fun isGuideEnabled(it: OnlineInfo): Boolean {
        val bussinessType = arguments?.getString(KEY_BUSINESS_TYPE) ?: ""
        val travel = "3"
        val truck = "26" //货车
        val bike = "7"//摩托
        // Example: vinScanGuid.type 1 with business type "26" gives true. The same config with "5"
        // gives false, and missing arguments become "", which gives false.
        return (it.vinScanGuid != null && it.vinScanGuid.type == 1) && (bussinessType == travel || bussinessType == truck || bussinessType == bike)
    }

    override fun createContentView(
        inflater: LayoutInflater?,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        return inflater!!.inflate(R.layout.layout_vin_scan_fragment, group, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the autofocus loop and drops any pending focus message.
        handler.removeCallbacksAndMessages(null)
        // Clearing the queue drops a waiting frame. The release task then runs after any
        // recognition already on the worker, so the recognizer is not released mid-call, and
        // shutdown still lets that queued task finish.
        if (!executor.isShutdown) {
            // The recognizer is released on the worker, after any task already running there.
            val recognizer = vinRecognizer
            val host = activity
            executor.queue.clear()
            executor.execute { recognizer?.release(host) }
            executor.shutdown()
        } else {
            // Once the executor is shut down, the release runs directly on this thread.
            vinRecognizer?.release(activity)
        }
        if (finderView != null) {
            view?.findViewById<RelativeLayout>(R.id.rlVinScan)?.removeView(finderView)
            finderView?.destroyDrawingCache()
            // Resets the static field overlay index to 0; checkLicenseMode reads it.
            VinFinderView.index = 0
            finderView = null
        }
        // Blocks onPreviewFrame for any frames still delivered before the camera is closed.
        recognitionDone = true
        releaseCamera()
    }

    override fun onPause() {
        super.onPause()
        // Closes the camera, which sets camera to closeCamera's return value. onResume then goes
        // through checkLicenseMode to openCamera, which reopens only when camera is null.
        releaseCamera()
    }

    /**
     * pauseMode 1 keeps the camera and only detaches the callback and stops the preview. Any other
     * value closes it through OcrCameraManager. The calls here use the default, 0.
     */
    private fun releaseCamera(pauseMode: Int = 0) {
        camera?.let {
            if (pauseMode == 1) {
                it.setPreviewCallback(null)
                it.stopPreview()
            } else {
                camera = OcrCameraManager.getInstance(activity).closeCamera(it)
            }

        }
    }

    /**
     * Called for each preview frame. A frame is handed to the worker only when the recognizer
     * reports state 0, nothing is in work and the executor still accepts tasks; all other frames
     * are skipped.
     */
    override fun onPreviewFrame(data: ByteArray, camera: android.hardware.Camera?) {
        //有可能 相机已经释放对象，此时需要避免执行onPreviewFrame
        if (recognitionDone) {
            return
        }

        val recognizer = vinRecognizer
        if (recognizer != null && recognizer.state == 0 && pendingFrames == 0 && !executor.isShutdown) {
            executor.execute(Runnable {
                ++pendingFrames
                // The params get their own copy of the frame. The original array is still used
                // later by saveFrameToFile.
                recogParams.frameData = data.clone()
                recogParams.enabled = scanEnabled
                recogParams.displayOrientation = displayOrientation
                recogParams.templateIndex = templateIndex
                recogParams.ocrInfo = ocrInfo
                recogParams.previewSize = previewSize
                // Stored in the field because it is placed in the result bundle as
                // "vin_scan_result".
                scanResult = vinRecognizer?.recognize(recogParams)
                scanResult?.let { scanResult ->
                    if (scanResult.result != null) {
                        scanResult.result?.let {
                            // An empty string counts as no result. A result found while
                            // LocationChecks reports not ready is also dropped, and scanning goes
                            // on with later frames.
                            if (it != "") {
                                if (LocationChecks.isLocationReady(activity)) {
                                    Log.d("recogResult", it.toString())
                                    // Set before the save runs in the background, so frames
                                    // arriving meanwhile are ignored.
                                    recognitionDone = true
                                    vibrator = (activity?.getSystemService(Context.VIBRATOR_SERVICE)) as? Vibrator
                                    vibrator?.vibrate(200)
                                    val intent = Intent()
                                    val bundle = Bundle()
                                    bundle.putSerializable("vin_scan_result", this.scanResult)
                                    intent.putExtras(bundle)
                                    // Saves the frame on the IO scheduler, then finishes on the
                                    // main thread with its path as "vin_pic". If the save errors,
                                    // the activity finishes without it; if the save fails inside
                                    // saveFrameToFile, "vin_pic" is the empty string.
                                    Observable.create<String> {
                                        it.onNext(saveFrameToFile(data))
                                    }.subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe({
                                                intent.putExtra("vin_pic", it)
                                                finishWithResult(intent)
                                            }, {
                                                finishWithResult(intent)
                                            })
                                }
                            }
                        }
                    }
                }
                // Allows the next frame to be submitted once this one is fully handled.
                --pendingFrames
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Reopens the camera after onPause closed it, and recomputes mobileLicenseMode first.
        checkLicenseMode()
    }

    override fun onStart() {
        super.onStart()
        recogParams.started = true
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        // Starts the autofocus loop; handleMessage keeps it going.
        val msg = Message()
        msg.what = MSG_AUTO_FOCUS
        handler.sendMessage(msg)
        Log.e("surface", "surfaceChanged")
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // Restarts the preview whenever the surface is recreated, for example on return to the
        // screen.
        activity?.runOnUiThread(startPreviewTask)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        Log.e("surface", "surfaceDestroyed")
    }


    private fun finishWithResult(intent: Intent) {
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Returns the saved JPEG path, or "" when the frame can't be turned into a bitmap or writing
     * fails. The bitmap is recompressed at quality 50 before it is written.
     */
    private fun saveFrameToFile(data: ByteArray): String {
        val filePath = ImageUtil.newPhotoPath(context)

        val bitmap = toBitmap(data)
        bitmap?.let {
            try {
                val fos = FileOutputStream(File(filePath))
                val arrArray = PhotoUtils.compressBitmap(it, 50).toByteArray()
                fos.write(arrArray)
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            }
            return filePath
        }


        return ""

    }

    /**
     * Builds the overlay for the template at templateIndex and inserts it at child index 1 of
     * rlVinScan, above the child at index 0. No overlay is added when ocrInfo is null or holds too
     * few templates.
     */
    private fun initFinderView() {
        ocrInfo?.let { ocrInfo ->
            if (ocrInfo.template != null && ocrInfo.template.size > 0) {
                if (ocrInfo.template.size > templateIndex) {
                    val type = ocrInfo.template[templateIndex].templateType
                    finderView = VinFinderView(activity!!, ocrInfo, type)
                    requireView().findViewById<RelativeLayout>(R.id.rlVinScan)
                        .addView(finderView, 1)

                }
            }
        }
    }


    private fun checkLicenseMode() {
        ocrInfo?.let { ocrInfo ->
            if (ocrInfo.template != null && ocrInfo.template.size > 0) {
                val info =
                    ocrInfo.fieldType[ocrInfo.template[templateIndex].templateType]
                // mobileLicenseMode is true only when the field at the overlay's current index has
                // that ocrId. It is passed on to every startPreview call.
                mobileLicenseMode = info!![VinFinderView.index].ocrId == "SV_ID_YYZZ_MOBILEPHONE"
                openCamera()
            }
        }
    }

    private fun openCamera() {
        try {
            // Opens only when no camera is held, so repeat calls from onResume leave an open
            // camera untouched.
            if (camera == null) {

                camera =
                    OcrCameraManager.getInstance(activity).openCamera(0, camera)
                // 计算预览的偏移角度
                displayOrientation =
                    OcrCameraManager.getInstance(activity).calcDisplayOrientation(displayRotation)
                if (!firstOpen) {
                    OcrCameraManager.getInstance(activity).startPreview(
                        this, surfaceHolder, activity, camera, frameWidth!! / frameHeight!!.toFloat(),
                        regionIds, false, displayOrientation, mobileLicenseMode
                    )
                }
                firstOpen = false
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Converts an NV21 frame using the current camera's preview size. For 1280x720, the frame
     * holds 1280*720*3/2 = 1382400 bytes. It returns null when the camera is already released or
     * when the conversion throws.
     */
    private fun toBitmap(bytes: ByteArray): Bitmap? {
        if (bytes != null && camera != null && camera!!.parameters != null && camera!!.parameters.previewSize != null) {
            try {
                val size = camera!!.parameters.previewSize
                val image =
                    YuvImage(bytes, ImageFormat.NV21, size.width, size.height, null)
                val stream = ByteArrayOutputStream()
                // Compresses the whole frame to JPEG at quality 80, then decodes it back to a
                // Bitmap.
                image.compressToJpeg(Rect(0, 0, size.width, size.height), 80, stream)
                val bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
                stream.close()
                return bmp
            } catch (e: Exception) {
            }
        }
        return null
    }


    /**
     * Reads the preview dimensions that later give the preview aspect ratio.
     */
    private fun setupOrcHelper() {
        orcHelper?.init(activity)
        frameHeight = orcHelper?.previewHeight
        frameWidth = orcHelper?.previewWidth
    }

    /**
     * 自动对焦
     */
    private val handler = object : Handler() {
        // On MSG_AUTO_FOCUS it focuses the current camera and queues the same message 2500 ms
        // later, so the loop runs until onDestroy removes its messages.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null) {
                if (msg.what == MSG_AUTO_FOCUS) {
                    OcrCameraManager.getInstance(context).autoFocus(camera)
                    sendEmptyMessageDelayed(MSG_AUTO_FOCUS, AUTO_FOCUS_DELAY_MS)
                }
            }
        }
    }
}
