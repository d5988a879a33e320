/*
 * Runs a manual VIN check form with four required photo slots: driving licence, registration
 * certificate, center console and car front. Each slot holds a value that is empty, a local file
 * path or a remote URL, plus a status code. Choosing a local photo starts an UploadPresenter
 * upload, and the presenter's callbacks, matched by that path, advance the status and swap the
 * path for the returned URL. The commit button validates the slots and retries failed uploads,
 * then either posts the order at once or sets a flag so the last successful upload posts it. A
 * created order opens the payment screen, whose result refreshes VIN results and closes this page.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.content.Intent
import android.widget.LinearLayout
import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import app.extensions.add as addToActivity

import app.extensions.addToActivity

import app.extensions.getScreenWidth

import app.extensions.hide

import app.extensions.loadImage

import app.extensions.setThrottledClickListener

import app.extensions.show

import app.extensions.toast

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.ImgInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.VinManualOrderInfo
import com.privetor.util.AppUtils
import com.privetor.util.ImageHashUtils
import com.ralrevel.toc.helper.PhotoPickerHelper
import com.ralrevel.toc.module.camera.PreviewActivity
import com.ralrevel.toc.module.upload_pic.UploadCallback
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.vin.VinCalibrationPayActivity
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.activity_manual_check_up.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1

/**
 * 人工校验页面
 */
class ManualCheckUpActivity : NewBaseActivity(), UploadCallback {

    /**
     * 0: 初始化, 1. 上传中 2. 上传完成 3. 上传失败
     */
    private var vinDrivingLicenseStatus = 0
    /**
     * The other three slots use the same status codes; only 2 counts toward the upload total, and
     * only 3 lets a preview or commit retry the same photo.
     */
    private var vinCarStatus = 0
    private var vinCenterConsoleStatus = 0
    private var vinCarFontStatus = 0

    /**
     * Created on first use; it reports back through this activity's UploadCallback methods,
     * identifying each upload by the local path passed to startUpload.
     */
    private val uploadPresenter by lazy { UploadPresenter(this) }

    // 用来判断是否需要上传完成之后同时提交订单
    private var submit = false

    // 执照
    private var vinDrivingLicense = ""
    // 本地路径
    private var vinDrivingLicensePath = ""

    // 登记证
    private var vinCar = ""
    // 本地路径
    private var vinCarPath = ""

    // 中控台
    private var vinCenterConsole = ""
    // 本地路径
    private var vinCenterConsolePath = ""

    // 车前方
    private var vinCarFont = ""
    // 本地路径
    private var vinCarFontPath = ""


    override fun getLayoutId(): Int = R.layout.activity_manual_check_up

    /**
     * Applies a new value to the car-front slot: empty resets it to the placeholder, a value
     * starting with http is treated as already uploaded, and anything else is a local file that is
     * shown and uploaded. The status is reset to 0 first so a stale 2 or 3 from the previous photo
     * cannot carry over.
     */
    private fun setVinCarFont(path: String) {
        vinCarFont = path
        this.vinCarFontStatus = 0
        if (path.isEmpty()) {
            img_car_front.setImageResource(R.drawable.img_car_front)
            upload_view_car_front.hideDeleteButton()
            upload_view_car_front.hide()
            ll_car_front_add.show()
        } else if(path.startsWith("http")) {
            // 说明是接口中返回的图片
            img_car_front.loadImage(path)
            // Remote images count as uploaded at once, without going through the presenter.
            upload_view_car_front.show()
            ll_car_front_add.hide()
            vinCarFontStatus = 2
            vinCarFont = path
            upload_view_car_front.showEmptyState()
        } else { // 若是选择本地照片 则进入上传流程
            // 首先显示照片
            img_car_front.loadImage("file://$path")

            // 记录本地路径，用来检测重复提交相同照片
            vinCarFontPath = path
            // 更换状态
            upload_view_car_front.show()
            ll_car_front_add.hide()
            // The status stays 0 here; the presenter callbacks move it on by matching against
            // vinCarFont, so the field must still hold this local path when they arrive.
            uploadPresenter.startUpload(vinCarFont)
        }

        // Runs on every branch so the counter also drops when a slot is cleared or replaced.
        updateMustUploadCount()
    }


    /**
     * Counts only slots in status 2, so uploading or failed slots are left out; with the licence
     * and car front done and the other two still uploading, the label reads 2 of 4 uploaded.
     */
    private fun updateMustUploadCount() {
        var mustUploadCount = 0
        if (this.vinDrivingLicenseStatus == 2) {
            mustUploadCount++
        }
        if (this.vinCarStatus == 2) {
            mustUploadCount++
        }
        if (this.vinCenterConsoleStatus == 2) {
            mustUploadCount++
        }
        if (this.vinCarFontStatus == 2) {
            mustUploadCount++
        }
        val mustuploadText = "必传图片（已上传${mustUploadCount}/4张）"
        tv_must_num.text = mustuploadText
    }


    /**
     * Submits only when every slot holds a remote URL, which happens only after onUploadSuccess
     * has replaced each local path or the value came from the server.
     */
    private fun submitIfUploaded() {
        if (
            vinDrivingLicense.startsWith("http")
            && vinCar.startsWith("http")
            && vinCenterConsole.startsWith("http")
            && vinCarFont.startsWith("http")
        ) {
            // The pending flag is cleared before posting, so later success callbacks cannot create
            // a second order.
            submit = false
            submitVinOrder()
        }
    }


    /**
     * Posts the four uploaded image URLs together with the order_id extra from the launching
     * intent and the default API parameters.
     */
    private fun submitVinOrder() {
        HttpClient.fromContext(this)
                .post()
                .url("api/inception/order_authorized/vin_manual_verify_order_create")
                .param("licence_pic", vinDrivingLicense)
                .param("register_pic", vinCar)
                .param("console_pic", vinCenterConsole)
                .param("front_pic", vinCarFont)
                .param("vin_order_id", intent.getStringExtra("order_id"))
                .params(ApiClient.defaultParams())
                .execute(object : HttpClient.HttpCallback<JsonObjectInfo<VinManualOrderInfo>>() {
                    // An unsuccessful response shows its message and stops; otherwise the returned
                    // order id and price are passed to the payment screen.
                    override fun onSuccess(response: JsonObjectInfo<VinManualOrderInfo>?) {
                        hideLoading()
                        if (!HttpClient.isSuccess(response)) {
                            showError(response?.msg)
                            return
                        }
                        val info = response!!.data
                        // Emits when the payment screen returns a result; then VIN results are
                        // told to refresh and this page closes, while errors are only printed.
                        val subscription = QQResult.with(this@ManualCheckUpActivity)
                                .startWithPairs(
                                        Intent(this@ManualCheckUpActivity, VinCalibrationPayActivity::class.java),
                                        "extra_order_id" to info.orderId,
                                        "extra_price" to info.price
                                )
                                .subscribe(Action1 {
                                    EventBus.getDefault().post(EventType.REFRESH_VIN_RESULT)
                                    finish()
                                }, PrintStackTraceAction)

                        addToActivity(subscription, this@ManualCheckUpActivity)
                    }

                    // A request failure clears the loading state and shows the message.
                    override fun onFailed(msg: String?) {
                        hideLoading()
                        showError(msg)
                    }
                })
    }

    /**
     * Same flow as setVinCarFont, applied to the center console slot.
     */
    private fun setCarCenterConsole(path: String) {
        vinCenterConsole = path
        this.vinCenterConsoleStatus = 0
        if (path.isEmpty()) {
            img_controller.setImageResource(R.drawable.img_controller)
            upload_view_controller.hideDeleteButton()
            upload_view_controller.hide()
            ll_controller_add.show()
        }else if(path.startsWith("http")) {
            // 说明是接口中返回的图片
            img_controller.loadImage(path)
            upload_view_controller.show()
            ll_controller_add.hide()
            this.vinCenterConsoleStatus = 2
            this.vinCenterConsole = path
            upload_view_controller.showEmptyState()
        } else {
            // 首先显示照片
            img_controller.loadImage("file://$path")

            // 记录本地路径，用来检测重复提交相同照片
            vinCenterConsolePath = path
            // 更换状态
            upload_view_controller.show()
            ll_controller_add.hide()
            uploadPresenter.startUpload(vinCenterConsole)
        }
        updateMustUploadCount()
    }

    /**
     * Same flow as setVinCarFont, applied to the registration certificate slot held in vinCar.
     */
    private fun setVinCarLicense(path: String) {
        vinCar = path
        this.vinCarStatus = 0
        if (path.isEmpty()) {
            img_car.setImageResource(R.drawable.bg_car_certificate)
            upload_view_car.hideDeleteButton()
            upload_view_car.hide()
            ll_car_add.show()
        } else if(path.startsWith("http")) {
            // 说明是接口中返回的图片
            img_car.loadImage(path)
            upload_view_car.show()
            ll_car_add.hide()
            this.vinCarStatus = 2
            vinCar = path
            upload_view_car.showEmptyState()
        } else {
            // 首先显示照片
            img_car.loadImage("file://$path")

            // 记录本地路径，用来检测重复提交相同照片
            vinCarPath = path
            // 更换状态
            upload_view_car.show()
            ll_car_add.hide()
            uploadPresenter.startUpload(vinCar)
        }
        updateMustUploadCount()

    }

    /**
     * Same flow as setVinCarFont, applied to the driving licence slot.
     */
    private fun setVinDrivingLicensePhoto(path: String) {
        vinDrivingLicense = path
        this.vinDrivingLicenseStatus = 0
        if (path.isEmpty()) {
            img_drive.setImageResource(R.drawable.bg_driving_license)
            upload_view_drive.hideDeleteButton()
            upload_view_drive.hide()
            ll_drive_add.show()
        } else if(path.startsWith("http")) {
            // 说明是接口中返回的图片
            img_drive.loadImage(path)
            upload_view_drive.show()
            ll_drive_add.hide()
            vinDrivingLicenseStatus = 2
            vinDrivingLicense = path
            upload_view_drive.showEmptyState()
        } else {
            // 首先显示照片
            img_drive.loadImage("file://$path")
            // 记录本地路径，用来检测重复提交相同照片
            vinDrivingLicensePath = path
            // 更换状态
            upload_view_drive.show()
            ll_drive_add.hide()

            uploadPresenter.startUpload(vinDrivingLicense)
        }
        updateMustUploadCount()
    }

    /**
     * Sizes the four photo cells, then wires the preview, picker, delete and commit handlers.
     */
    override fun initData() {
        setTitleBar("人工校验", R.drawable.left_arrow, -1)


        // Two cells per row: each is half of the screen width minus 45dp, and its height is three
        // quarters of its width. For example, a 1080px screen at density 3 gives (1080 - 135) / 2
        // = 472.5, so the cells are 472 by 354 pixels.
        val itemWidth = (getScreenWidth() - dip(45)).toFloat() / 2

        val lp = LinearLayout.LayoutParams(itemWidth.toInt(), (itemWidth / 4 * 3).toInt())
        val marginLp = LinearLayout.LayoutParams(itemWidth.toInt(), (itemWidth / 4 * 3).toInt())
        // Only the car and car-front cells get the 15dp left margin; the drive and controller
        // cells share the plain lp instance.
        marginLp.leftMargin = dip(15f)
        fl_drive.layoutParams = lp
        fl_controller.layoutParams = lp
        fl_car.layoutParams = marginLp
        fl_car_front.layoutParams = marginLp

        // A filled slot opens the preview with its current value; an empty slot opens the photo
        // picker, and the chosen path goes straight into the setter.
        img_drive.onClick {
            if (vinDrivingLicense.isNotEmpty()) {
                val subscription = QQResult.with(this@ManualCheckUpActivity)
                        .startWithPairs(
                                Intent(this@ManualCheckUpActivity, PreviewActivity::class.java),
                                "list" to arrayListOf(ImgInfo(vinDrivingLicense))
                        )
                        .map(DriveImgListMapper)
                        .subscribe(Action1 {
                            // An empty or null result list means the photo was removed in the
                            // preview, so the slot is cleared.
                            if (it.isNullOrEmpty()) {
                                setVinDrivingLicensePhoto("")
                                return@Action1
                            }

                            // Only the first returned item is used.
                            val last = it[0]
                            val path = last.path

                            // The setter runs again only for a different photo or a failed slot.
                            // Previewing an unchanged photo therefore does not restart its upload,
                            // while a failed one is retried.
                            if (path != vinDrivingLicense || vinDrivingLicenseStatus == 3) {
                                setVinDrivingLicensePhoto(path)
                            }
                        })
                addToActivity(subscription, this@ManualCheckUpActivity)

            } else {
                PhotoPickerHelper.showPickerPopup(img_drive, this@ManualCheckUpActivity, R.drawable.img_drive_vertical) {
                    setVinDrivingLicensePhoto(it)
                }
            }
        }

        // The other three slots follow the same preview-or-picker pattern, each with its own
        // mapper and mask image.
        img_car.onClick {
            if (vinCar.isNotEmpty()) {
                val subscription = QQResult.with(this@ManualCheckUpActivity)
                        .startWithPairs(
                                Intent(this@ManualCheckUpActivity, PreviewActivity::class.java),
                                "list" to arrayListOf(ImgInfo(vinCar))
                        )
                        .map(CarImgListMapper)
                        .subscribe(Action1 {
                            if (it.isNullOrEmpty()) {
                                setVinCarLicense("")
                                return@Action1
                            }

                            val last = it[0]
                            val path = last.path

                            if (path != vinCar || vinCarStatus == 3) {
                                setVinCarLicense(path)
                            }
                        })
                addToActivity(subscription, this@ManualCheckUpActivity)
            } else {
                PhotoPickerHelper.showPickerPopup(img_car, this@ManualCheckUpActivity, R.drawable.img_mask_register_license) {
                    setVinCarLicense(it)
                }
            }
        }

        img_controller.onClick {
            if (vinCenterConsole.isNotEmpty()) {
                val subscription = QQResult.with(this@ManualCheckUpActivity)
                        .startWithPairs(
                                Intent(this@ManualCheckUpActivity, PreviewActivity::class.java),
                                "list" to arrayListOf(ImgInfo(vinCenterConsole))
                        )
                        .map(ControllerImgListMapper)
                        .subscribe(Action1 {
                            if (it.isNullOrEmpty()) {
                                setCarCenterConsole("")
                                return@Action1
                            }

                            val last = it[0]
                            val path = last.path

                            if (path != vinCenterConsole || vinCenterConsoleStatus == 3) {
                                setCarCenterConsole(path)
                            }
                        })
                addToActivity(subscription, this@ManualCheckUpActivity)
            } else {
                PhotoPickerHelper.showPickerPopup(img_car, this@ManualCheckUpActivity, R.drawable.img_mask_controller) {
                    setCarCenterConsole(it)
                }
            }
        }

        img_car_front.onClick {
            if (vinCarFont.isNotEmpty()) {
                val subscription = QQResult.with(this@ManualCheckUpActivity)
                        .startWithPairs(
                                Intent(this@ManualCheckUpActivity, PreviewActivity::class.java),
                                "list" to arrayListOf(ImgInfo(vinCarFont))
                        )
                        .map(CarFrontImgListMapper)
                        .subscribe(Action1 {
                            if (it.isNullOrEmpty()) {
                                setVinCarFont("")
                                return@Action1
                            }

                            val last = it[0]
                            val path = last.path

                            if (path != vinCarFont || vinCarFontStatus == 3) {
                                setVinCarFont(path)
                            }
                        })
                addToActivity(subscription, this@ManualCheckUpActivity)
            } else {
                PhotoPickerHelper.showPickerPopup(img_car, this@ManualCheckUpActivity, R.drawable.img_mask_front) {
                    setVinCarFont(it)
                }
            }
        }


        // Deleting clears the slot through its setter, which also resets its status and the
        // counter.
        upload_view_drive.setDeleteListener {
            setVinDrivingLicensePhoto("")
        }


        upload_view_car.setDeleteListener {
            setVinCarLicense("")
        }



        upload_view_controller.setDeleteListener {
            setCarCenterConsole("")
        }

        upload_view_car_front.setDeleteListener {
            setVinCarFont("")
        }




        // The checks run in order and stop at the first failure: network first, then each slot
        // being non-empty, then duplicate photos.
        tv_commit.setThrottledClickListener {

            if (!AppUtils.isNetworkAvailable(this@ManualCheckUpActivity)) {
                toast("似乎已断开与互联网连接")
                return@setThrottledClickListener
            }


            if (vinDrivingLicense.isEmpty()) {
                toast("请上传行驶证照片")
                return@setThrottledClickListener
            }

            if (vinCar.isEmpty()) {
                toast("请上传登记证书1,2页照片")
                return@setThrottledClickListener
            }

            if (vinCenterConsole.isEmpty()) {
                toast("请上传中控台照片")
                return@setThrottledClickListener
            }

            if (vinCarFont.isEmpty()) {
                toast("请上传车身正前方照片")
                return@setThrottledClickListener
            }


            // The duplicate check runs only when all four slots have a recorded local path; those
            // four paths are passed to ImageHashUtils.hasDuplicateImages.
            if (vinDrivingLicensePath.isNotEmpty()
                    && vinCarPath.isNotEmpty()
                    && vinCenterConsolePath.isNotEmpty()
                    && vinCarFontPath.isNotEmpty()
                    && ImageHashUtils.hasDuplicateImages(arrayListOf(
                            vinDrivingLicensePath,
                            vinCarPath,
                            vinCenterConsolePath,
                            vinCarFontPath
                    ))) {
                toast("请勿将同一张照片重复上传")
                return@setThrottledClickListener
            }

            showToast("上传中")

            // A slot in status 3 still holds its local path, because only onUploadSuccess swaps in
            // the URL, so calling the setter with that value restarts the upload.
            if (vinDrivingLicenseStatus == 3) {
                setVinDrivingLicensePhoto(vinDrivingLicense)
            }

            if (vinCarStatus == 3) {
                setVinCarLicense(vinCar)
            }

            if (vinCenterConsoleStatus == 3) {
                setCarCenterConsole(vinCenterConsole)
            }

            if (vinCarFontStatus == 3) {
                setVinCarFont(vinCarFont)
            }


            // If every slot is already a URL, the order is submitted now. Otherwise the flag is
            // set and nothing more happens here; onUploadSuccess submits once the last pending
            // upload finishes.
            if (
                vinDrivingLicense.startsWith("http")
                && vinCar.startsWith("http")
                && vinCenterConsole.startsWith("http")
                && vinCarFont.startsWith("http")
            ) {
                submitIfUploaded()
                return@setThrottledClickListener
            }
            this@ManualCheckUpActivity.submit = true

        }
    }


    /**
     * The when picks the first slot whose current value equals the reported path; a path that no
     * slot holds any more matches nothing, and only the pending-submit check below runs.
     */
    override fun onUploadFailed(path: String) {
        when (path) {
            vinDrivingLicense -> {
                vinDrivingLicenseStatus = 3
                upload_view_drive.showFailedState()
            }

            vinCar -> {
                vinCarStatus = 3
                upload_view_car.showFailedState()
            }
            vinCenterConsole -> {
                vinCenterConsoleStatus = 3
                upload_view_controller.showFailedState()
            }
            vinCarFont -> {
                vinCarFontStatus = 3
                upload_view_car_front.showFailedState()
            }
        }
        // While a submission is waiting, each failure reports how many slots are in status 3 and
        // clears the loading state. For example, two failed slots give a toast saying 2 images
        // failed. The flag stays set, so a retry that later succeeds can still submit.
        if (submit) {
            var failedCount = 0
            if (vinDrivingLicenseStatus == 3) {
                failedCount++
            }
            if (vinCarStatus == 3) {
                failedCount++
            }
            if (vinCenterConsoleStatus == 3) {
                failedCount++
            }
            if (vinCarFontStatus == 3) {
                failedCount++
            }

            if (failedCount > 0) {
                toast("有${failedCount}张图片上传失败")
                hideLoading()
            }
        }
    }

    /**
     * Replaces the slot's local path with the server URL and marks it done, which is what
     * submitIfUploaded checks for.
     */
    override fun onUploadSuccess(path: String, url: String) {
        when (path) {
            vinDrivingLicense -> {
                vinDrivingLicenseStatus = 2
                vinDrivingLicense = url
                upload_view_drive.showEmptyState()
            }

            vinCar -> {
                vinCarStatus = 2
                vinCar = url
                upload_view_car.showEmptyState()
            }
            vinCenterConsole -> {
                vinCenterConsoleStatus = 2
                vinCenterConsole = url
                upload_view_controller.showEmptyState()
            }
            vinCarFont -> {
                vinCarFontStatus = 2
                vinCarFont = url
                upload_view_car_front.showEmptyState()
            }
        }
        updateMustUploadCount()
        // Each success tries to submit while the flag is set, so the order posts as soon as all
        // four slots hold URLs.
        if (submit) {
            submitIfUploaded()
        }

    }

    /**
     * Marks the matching slot as uploading and forwards the progress value to its upload view.
     */
    override fun onUploadProgress(path: String, progress: Int) {

        when (path) {
            vinDrivingLicense -> {
                vinDrivingLicenseStatus = 1
                upload_view_drive.showProgress(progress)
            }
            vinCar -> {
                vinCarStatus = 1
                upload_view_car.showProgress(progress)
            }
            vinCenterConsole -> {
                vinCenterConsoleStatus = 1
                upload_view_controller.showProgress(progress)
            }
            vinCarFont -> {
                vinCarFontStatus = 1
                upload_view_car_front.showProgress(progress)
            }
        }
    }

    /**
     * Resets the matching slot to status 0 and hides its delete button.
     */
    override fun ready(path: String) {
        when (path) {
            vinDrivingLicense -> {
                vinDrivingLicenseStatus = 0
                upload_view_drive.hideDeleteButton()
            }
            vinCar -> {
                vinCarStatus = 0
                upload_view_car.hideDeleteButton()
            }
            vinCenterConsole -> {
                vinCenterConsoleStatus = 0
                upload_view_controller.hideDeleteButton()
            }
            vinCarFont -> {
                vinCarFontStatus = 0
                upload_view_car_front.hideDeleteButton()
            }
        }
    }


}
