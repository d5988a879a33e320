/*
 * Screen for sending a VIN correction: a description, four required photos and optional extra
 * images, tied to the vin and order_id passed in the intent. initData sizes the photo tiles, loads
 * any saved report and wires the clicks. Each required photo goes through its setXPicture method.
 * An empty path clears the slot, an http URL counts as uploaded, and a local path is shown and
 * passed to presenter.startUpload. Upload callbacks find the slot by comparing their path with
 * drivePic, carPic, controllerPic and frontPic. Pressing apply either submits at once or sets
 * submitPending, and a later upload callback then calls submit, which checks again that every
 * photo is an http URL.
 */
package com.ralrevel.toc.module.vin.correct_vin

import android.text.Editable
import android.view.Gravity
import android.view.MotionEvent
import android.widget.EditText
import android.widget.LinearLayout
import app.extensions.add as addToActivity

import app.extensions.getScreenWidth
import app.extensions.hide
import app.extensions.loadImage
import app.extensions.show
import app.extensions.setThrottledClickListener
import app.extensions.toJson
import app.extensions.toast
import app.net.HttpClient
import app.network.ApiClient
import analytics.Track
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.ImgInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.VinErrorReport
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.ImageHashUtils
import com.privetor.util.UiUtils
import com.ralrevel.toc.helper.PhotoPickerHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.module.camera.PreviewActivity
import com.ralrevel.toc.module.upload_pic.UploadCallback
import com.ralrevel.toc.module.upload_pic.UploadPresenter
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.startActivity as startActivityWithResult
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_correct_vin.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.Observable

/**
 * Upload callbacks (ready, onUploadProgress, onUploadSuccess, onUploadFailed) update the four slot
 * states. The overrides updateCoordinates and showImages carry the optional image counts and URLs
 * from img_layout.
 */
class CorrectVinActivity : NewBaseActivity(), UploadCallback, CorrectVinView {
    // 图片上传状态：0 待上传，1 上传中，2 已上传，3 上传失败
    private var driveState = 0
    private var carState = 0
    private var controllerState = 0
    private var frontState = 0
    /**
     * Read from the intent in initData, shown in tv_vin and sent with submit.
     */
    private var vin: String? = null
    /**
     * Set when apply is pressed before all uploads have finished, so that onUploadSuccess or
     * showImages calls submit later. Cleared only when submit gets past its guard.
     */
    private var submitPending = false
    /**
     * True while the optional image counts from updateCoordinates differ. While it is true, submit
     * returns without sending.
     */
    private var uploadPending = false

    /**
     * Built lazily, so the presenter exists only once the first local photo is uploaded.
     */
    private val presenter by lazy { UploadPresenter(this) }

    /**
     * Holds the local file path until onUploadSuccess replaces it with the server URL. Callbacks
     * match a slot by equality with this value, so a callback for an older path matches no slot.
     */
    private var drivePic = ""
    /**
     * Set only when a local file is chosen, and kept after drivePic becomes a URL, so apply can
     * hash the original file for duplicates.
     */
    private var drivePicLocal = ""
    private var carPic = ""
    private var carPicLocal = ""
    private var controllerPic = ""
    private var controllerPicLocal = ""
    private var frontPic = ""
    private var frontPicLocal = ""
    /**
     * URLs of the optional images, refreshed by showImages and sent as a JSON "pic" parameter.
     */
    private val uploadedPics = arrayListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_correct_vin
    }


    /**
     * Works out how far the text overflows: full text layout height minus the inner visible
     * height. Example: layout 500, view 300 with padding 20 and 20 gives 500 - 260 = 240, and at
     * scrollY 0 the check 0 < 239 makes it true. If the text fits, for example layout 200, the
     * result is -60: nonzero, but 0 < -61 and 0 > 0 are both false.
     */
    private fun canScroll(editText: EditText): Boolean {
        val offset = editText.scrollY
        val height = (editText.layout.height
                - (editText.height - editText.compoundPaddingTop - editText.compoundPaddingBottom))

        return height != 0 && (offset > 0 || offset < height - 1)
    }

    /**
     * 2000 ms 后关闭页面。
     */
    private fun scheduleFinish() {
        // Calls super.finish, not this class's finish, so closing after a message skips the
        // discard confirmation. The subscription is registered with the activity through add.
        Observable.interval(2000, TimeUnit.MILLISECONDS).subscribe { super.finish() }.addToActivity(this)
    }

    /**
     * Fetches any existing report for order_id. If the server reports failure, the page shows the
     * message and closes after 2000 ms. A network failure only shows the error and leaves the page
     * open.
     */
    private fun loadReport() {

        dismissDialog()


        HttpClient.fromContext(this@CorrectVinActivity)
            .setUrl("car_vin_correct_authorized/report")
            .addParam("order_no", intent.getStringExtra("order_id"))
            .addParams(ApiClient.defaultParams())
            .get(object : HttpClient.HttpCallback<JsonObjectInfo<VinErrorReport>?>() {

                override fun onSuccess(info: JsonObjectInfo<VinErrorReport>?) {
                    hideLoading()
                    if (!HttpClient.isSuccess(info)) {
                        showError(info?.msg)
                        scheduleFinish()
                        return
                    }
                    fillReport(info!!.data)
                }

                override fun onFailed(s: String?) {
                    hideLoading()
                    showError(s)
                }
            })
    }


    /**
     * Does nothing unless all four required photos are server URLs and no optional upload is
     * pending. The silent return keeps submitPending as it was, so a later callback can try again.
     */
    private fun submit() {
        if (!drivePic.startsWith("http") ||
            !carPic.startsWith("http") ||
            !controllerPic.startsWith("http") ||
            !frontPic.startsWith("http") || uploadPending
        ) {
            return
        }
        // Cleared before the request so that upload callbacks arriving during the post do not send
        // it a second time.
        submitPending = false
        Track().addParam("来源", "有奖纠错页面").logEvent("有奖纠错提交")
        val pic =
            HashMap<String, String>()
        // The pic parameter is added only when optional images exist.
        if (uploadedPics.isNotEmpty()) {
            pic["pic"] = uploadedPics.toJson()!!
        }
        dismissDialog()

        HttpClient.fromContext(this@CorrectVinActivity)
            .setUrl("car_vin_correct_authorized/submit")
            .addParams(pic)
            .addParam("vin", vin)
            .addParam("content", et_correct_desc.text.trim().toString())
            .addParam("drive_licence_pic", drivePic)
            .addParam("vehicle_licence_pic", carPic)
            .addParam("console_pic", controllerPic)
            .addParam("front_pic", frontPic)
            .addParam("order_no", intent.getStringExtra("order_id"))
            .addParams(ApiClient.defaultParams())
            .post(object : HttpClient.HttpCallback<JsonObject?>() {
                // The server message is shown in every case. The page closes after 2000 ms only
                // when status is true, so the user can correct the form and apply again.
                override fun onSuccess(jsonObject: JsonObject?) {
                    hideLoading()
                    val model = BaseModel(jsonObject?.toString())
                    showError(model.msg)
                    if (!model.status) {
                        return
                    }
                    scheduleFinish()
                }

                override fun onFailed(s: String?) {
                    hideLoading()
                    showError(s)
                }
            })
    }

    /**
     * Every call first resets driveState to 0, then picks one of three cases from the value:
     * empty, http URL, or local path.
     */
    private fun setDrivePicture(url: String) {
        drivePic = url
        driveState = 0
        // An empty value means the photo was removed: the placeholder image and the add prompt
        // come back.
        if (url.isEmpty()) {
            img_drive.setImageResource(R.drawable.bg_driving_license)
            upload_view_drive.hideDeleteButton()
            upload_view_drive.hide()
            ll_drive_add.show()
        } else if (url.startsWith("http")) {
            img_drive.loadImage(url)
            upload_view_drive.show()
            ll_drive_add.hide()
            driveState = 2
            drivePic = url
            upload_view_drive.showEmptyState()
        } else {
            img_drive.loadImage("file://$url")
            drivePicLocal = url
            upload_view_drive.show()
            ll_drive_add.hide()
            presenter.startUpload(drivePic)
        }
        // Recounted after every change so the required-photo counter stays in step with the
        // states.
        updateMustNum()
    }

    /**
     * Same three cases as setDrivePicture, for the vehicle licence slot (carPic, carState,
     * upload_view_car).
     */
    private fun setCarPicture(url: String) {
        carPic = url
        carState = 0
        if (url.isEmpty()) {
            img_car.setImageResource(R.drawable.bg_car_certificate)
            upload_view_car.hideDeleteButton()
            upload_view_car.hide()
            ll_car_add.show()
        } else if (url.startsWith("http")) {
            img_car.loadImage(url)
            upload_view_car.show()
            ll_car_add.hide()
            carState = 2
            carPic = url
            upload_view_car.showEmptyState()

        } else {
            img_car.loadImage("file://$url")
            carPicLocal = url
            upload_view_car.show()
            ll_car_add.hide()
            presenter.startUpload(carPic)
        }
        updateMustNum()
    }

    /**
     * Same three cases as setDrivePicture, for the console photo slot.
     */
    private fun setControllerPicture(url: String) {
        controllerPic = url
        controllerState = 0
        if (url.isEmpty()) {
            img_controller.setImageResource(R.drawable.img_controller)
            upload_view_controller.hideDeleteButton()
            upload_view_controller.hide()
            ll_controller_add.show()
        } else if (url.startsWith("http")) {
            img_controller.loadImage(url)
            upload_view_controller.show()
            ll_controller_add.hide()
            controllerState = 2
            controllerPic = url
            upload_view_controller.showEmptyState()

        } else {
            img_controller.loadImage("file://$url")
            controllerPicLocal = url
            upload_view_controller.show()
            ll_controller_add.hide()
            presenter.startUpload(controllerPic)
        }
        updateMustNum()
    }

    /**
     * Same three cases as setDrivePicture, for the car front photo slot.
     */
    private fun setFrontPicture(url: String) {
        frontPic = url
        frontState = 0
        if (url.isEmpty()) {
            img_car_front.setImageResource(R.drawable.img_car_front)
            upload_view_car_front.hideDeleteButton()
            upload_view_car_front.hide()
            ll_car_front_add.show()
        } else if (url.startsWith("http")) {
            img_car_front.loadImage(url)
            upload_view_car_front.show()
            ll_car_front_add.hide()
            frontState = 2
            frontPic = url
            upload_view_car_front.showEmptyState()

        } else {
            img_car_front.loadImage("file://$url")
            frontPicLocal = url
            upload_view_car_front.show()
            ll_car_front_add.hide()
            presenter.startUpload(frontPic)
        }
        updateMustNum()
    }

    /**
     * Only fields that are not blank overwrite the form. Each photo goes through its setter, so a
     * value starting with http counts as uploaded and any other value is uploaded again.
     */
    private fun fillReport(report: VinErrorReport) {
        if (!report.content.isNullOrBlank()) et_correct_desc.setText(report.content)
        if (!report.driveLicencePic.isNullOrBlank()) setDrivePicture(report.driveLicencePic)
        if (!report.vehicleLicencePic.isNullOrBlank()) setCarPicture(report.vehicleLicencePic)
        if (!report.consolePic.isNullOrBlank()) setControllerPicture(report.consolePic ?: "")
        if (!report.frontPic.isNullOrBlank()) setFrontPicture(report.frontPic ?: "")
        // Optional images go straight to img_layout without the required-photo setters.
        if (!report.pic.isNullOrEmpty()) img_layout.setImageList(report.pic)
    }

    /**
     * Counts only slots in state 2. Example: drive and car uploaded while the other two are
     * uploading gives 2/4.
     */
    private fun updateMustNum() {
        var uploadedNum = 0
        if (driveState == 2) {
            uploadedNum++
        }
        if (carState == 2) {
            uploadedNum++
        }
        if (controllerState == 2) {
            uploadedNum++
        }
        if (frontState == 2) {
            uploadedNum++
        }
        tv_must_num.text = "必传图片（已上传${uploadedNum}/4张）"
    }

    /**
     * Any non-empty photo path counts, including one still uploading or one that failed, so finish
     * asks for confirmation in those cases too.
     */
    private fun hasUnsavedContent(): Boolean {
        return et_correct_desc.text.trim().isNotEmpty() ||
                drivePic.isNotEmpty() ||
                carPic.isNotEmpty() ||
                controllerPic.isNotEmpty() ||
                frontPic.isNotEmpty()
    }

    /**
     * The slot is found by matching the path against the current values. A path that matches no
     * slot changes nothing. If two slots hold the same path, only the first matching branch is
     * marked failed.
     */
    override fun onUploadFailed(path: String) {
        when (path) {
            drivePic -> {
                driveState = 3
                upload_view_drive.showFailedState()
            }
            carPic -> {
                carState = 3
                upload_view_car.showFailedState()
            }
            controllerPic -> {
                controllerState = 3
                upload_view_controller.showFailedState()
            }
            frontPic -> {
                frontState = 3
                upload_view_car_front.showFailedState()
            }
        }
        // Failures are reported only while a submit is waiting. The loading indicator is then
        // hidden so the user can press apply again, which retries the slots in state 3.
        if (submitPending) {
            var failedNum = 0
            if (driveState == 3) {
                failedNum++
            }
            if (carState == 3) {
                failedNum++
            }
            if (controllerState == 3) {
                failedNum++
            }
            if (frontState == 3) {
                failedNum++
            }
            if (failedNum > 0) {
                toast("有${failedNum}张图片上传失败")
                hideLoading()
            }
        }
    }

    override fun initData() {
        setTitleBar("有奖纠错", R.drawable.left_arrow, -1)
        tv_right.text = "规则说明"
        tv_right.onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to (DataLoader.getServerURL() + "/h5pages/H5pages/errorCorrectionRulePer")
            )
        }
        // Each tile is half the screen width minus 45dp, with height three quarters of its width.
        // Example: a 1080px screen at density 3 gives (1080 - 135) / 2 = 472.5, so 472 wide and
        // 354 high.
        val rlp =
            LinearLayout.LayoutParams(
                ((getScreenWidth(this) - dip(45)) / 2F).toInt(),
                ((getScreenWidth(this) - dip(45)) / 2F / 4 * 3).toInt()
            )
        val lp = LinearLayout.LayoutParams(
            ((getScreenWidth(this) - dip(45)) / 2F).toInt(),
            ((getScreenWidth(this) - dip(45)) / 2F / 4 * 3).toInt()
        )
        // Only the right-column tiles (car and car front) get the 15dp left margin. The left tiles
        // use rlp, which has no margin.
        lp.leftMargin = dip(15F)
        fl_drive.layoutParams = rlp
        fl_controller.layoutParams = rlp
        fl_car.layoutParams = lp
        fl_car_front.layoutParams = lp
        var hasSet = true
        // Runs after the first layout and fixes the editor to the height it first measured, so the
        // height stays the same as text is added. hasSet makes the block act only once.
        et_correct_desc.post {
            if (!hasSet) {
                return@post
            }
            val correctDescHeight = et_correct_desc.height
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                correctDescHeight
            )
            et_correct_desc.layoutParams = params
            hasSet = false
        }
        // Both checks go through the overridden finish. With nothing entered yet,
        // hasUnsavedContent is false, so the page closes without a dialog.
        vin = intent.getStringExtra("vin")
        if (vin == null || vin!!.isEmpty()) {
            finish()
        }
        val orderId = intent.getStringExtra("order_id")
        if (orderId == null || orderId.isEmpty()) {
            finish()
        }
        tv_vin.text = vin




        loadReport()

        // With a photo present, the preview screen opens and returns a list. An empty or missing
        // list clears the slot. A different path, or the same path in the failed state, is applied
        // again, which restarts the upload. The same path in any other state is left alone.
        img_drive.onClick {
            UiUtils.hideSoftKeyboard(et_correct_desc)
            if (drivePic.isNotEmpty()) {
                this@CorrectVinActivity.startActivityWithResult<PreviewActivity>(
                    "list" to arrayListOf(ImgInfo(drivePic))
                )
                    .map {
                        // The safe cast gives null when the extra is absent or of another type,
                        // and null takes the clearing branch below.
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (!it.isNullOrEmpty()) {
                            val url = it[0].path
                            if (url != drivePic || driveState == 3) {
                                setDrivePicture(url)
                            }
                        } else {
                            setDrivePicture("")
                        }
                    }
                    .addToActivity(this@CorrectVinActivity)


            } else {
                // With no photo, a picker popup opens with a mask drawable, and its callback
                // passes the chosen path to the setter.
                PhotoPickerHelper.showPickerPopup(
                    img_drive,
                    this@CorrectVinActivity,
                    R.drawable.img_drive_vertical
                ) {
                    setDrivePicture(it)
                }
            }
        }
        // Same preview-or-pick flow as the drive slot, for the vehicle licence photo.
        img_car.onClick {
            UiUtils.hideSoftKeyboard(et_correct_desc)
            if (carPic.isNotEmpty()) {

                this@CorrectVinActivity.startActivityWithResult<PreviewActivity>(
                    "list" to arrayListOf(ImgInfo(carPic))
                )
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (!it.isNullOrEmpty()) {
                            val url = it[0].path
                            if (url != carPic || carState == 3) {
                                setCarPicture(url)
                            }
                        } else {
                            setCarPicture("")
                        }
                    }
                    .addToActivity(this@CorrectVinActivity)
            } else {
                PhotoPickerHelper.showPickerPopup(
                    img_car,
                    this@CorrectVinActivity,
                    R.drawable.img_mask_register_license
                ) {
                    setCarPicture(it)
                }
            }
        }
        // Same preview-or-pick flow, for the console photo.
        img_controller.onClick {
            UiUtils.hideSoftKeyboard(et_correct_desc)
            if (controllerPic.isNotEmpty()) {
                this@CorrectVinActivity.startActivityWithResult<PreviewActivity>(
                    "list" to arrayListOf(ImgInfo(controllerPic))
                )
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (!it.isNullOrEmpty()) {
                            val url = it[0].path
                            if (url != controllerPic || controllerState == 3) {
                                setControllerPicture(url)
                            }
                        } else {
                            setControllerPicture("")
                        }
                    }
                    .addToActivity(this@CorrectVinActivity)
            } else {
                PhotoPickerHelper.showPickerPopup(
                    img_car,
                    this@CorrectVinActivity,
                    R.drawable.img_mask_controller
                ) {
                    setControllerPicture(it)
                }
            }
        }
        // Same preview-or-pick flow, for the car front photo.
        img_car_front.onClick {
            UiUtils.hideSoftKeyboard(et_correct_desc)
            if (frontPic.isNotEmpty()) {
                this@CorrectVinActivity.startActivityWithResult<PreviewActivity>(
                    "list" to arrayListOf(ImgInfo(frontPic))
                )
                    .map {
                        it.getSerializableExtra("list") as? List<ImgInfo>
                    }
                    .subscribe {
                        if (!it.isNullOrEmpty()) {
                            val url = it[0].path
                            if (url != frontPic || frontState == 3) {
                                setFrontPicture(url)
                            }
                        } else {
                            setFrontPicture("")
                        }
                    }
                    .addToActivity(this@CorrectVinActivity)
            } else {
                PhotoPickerHelper.showPickerPopup(
                    img_car,
                    this@CorrectVinActivity,
                    R.drawable.img_mask_front
                ) {
                    setFrontPicture(it)
                }
            }
        }

        et_correct_desc.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(s: Editable?) {
                // Shows 200 minus the current length. Example: 35 characters shows 165.
                tv_num.text = "还可输入${200 - s.toString().length}字"

            }
        })

        // Each slot's delete button clears that slot through its setter.
        upload_view_drive.setDeleteListener {
            setDrivePicture("")
        }
        upload_view_car.setDeleteListener {
            setCarPicture("")
        }
        upload_view_controller.setDeleteListener {
            setControllerPicture("")
        }
        upload_view_car_front.setDeleteListener {
            setFrontPicture("")
        }
        // Checks run in this order, and each failure shows a toast and stops: network, non-blank
        // description, all four photos present, duplicate local photos, then duplicates among the
        // optional images.
        tv_apply.setThrottledClickListener {
            if (!AppUtils.isNetworkAvailable(this)) {
                toast("似乎已断开与互联网连接")
                return@setThrottledClickListener
            }
            val desc = et_correct_desc.text
            if (desc.trim().isEmpty()) {
                toast("请填写纠错内容")
                return@setThrottledClickListener
            }
            if (drivePic.isEmpty() ||
                carPic.isEmpty() ||
                controllerPic.isEmpty() ||
                frontPic.isEmpty()
            ) {
                toast("请上传图片")
                return@setThrottledClickListener
            }
            // The hash comparison runs only when all four photos were chosen as local files. A
            // slot filled from a saved report has no local path and skips this check.
            if (drivePicLocal.isNotEmpty() &&
                carPicLocal.isNotEmpty() &&
                controllerPicLocal.isNotEmpty() &&
                frontPicLocal.isNotEmpty()
            ) {
                val pathImg = arrayListOf<String>()
                pathImg.add(drivePicLocal)
                pathImg.add(carPicLocal)
                pathImg.add(controllerPicLocal)
                pathImg.add(frontPicLocal)
                if (ImageHashUtils.hasDuplicateImages(pathImg)) {
                    toast("请勿将同一张照片重复上传")
                    return@setThrottledClickListener
                }
            }
            if (!img_layout.checkDuplicates()) {
                return@setThrottledClickListener
            }

            showToast("上传中")
            // A failed slot still holds its local path, because only onUploadSuccess replaces it,
            // so passing the same value back restarts that upload.
            if (driveState == 3) {
                setDrivePicture(drivePic)
            }
            if (carState == 3) {
                setCarPicture(carPic)
            }
            if (controllerState == 3) {
                setControllerPicture(controllerPic)
            }
            if (frontState == 3) {
                setFrontPicture(frontPic)
            }
            // Restarts the optional uploads when they are still pending.
            if (uploadPending) {
                img_layout.startUpload()
            }
            // Submits at once if everything is already on the server. Otherwise it waits for an
            // upload callback to call submit.
            if (drivePic.startsWith("http") &&
                carPic.startsWith("http") &&
                controllerPic.startsWith("http") &&
                frontPic.startsWith("http") && !uploadPending
            ) {
                submit()
            } else {
                submitPending = true
            }
        }
        // While the description can scroll, the parent is told not to intercept touches, so the
        // text scrolls instead of the page. This is released on ACTION_UP. Returning false lets
        // the editor handle the touch as well.
        et_correct_desc.setOnTouchListener { v, event ->
            if (v.id == com.caltevio.activity.R.id.et_correct_desc) {
                if (canScroll(et_correct_desc)) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    if (event.action == MotionEvent.ACTION_UP) {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
            false
        }
    }


    /**
     * uploadPending is true whenever the two counts differ. Example: choiceNum 3 and uploadingNum
     * 2 means pending. When uploadingNum is 0, the label drops the count.
     */
    override fun updateCoordinates(choiceNum: Int, uploadingNum: Int) {

        tv_option_num.text = "选填图片（已上传${choiceNum}/${img_layout.maxNumber}张）"
        uploadPending = choiceNum != uploadingNum
        if (uploadingNum == 0) {
            tv_option_num.text = "选填图片"
        }
    }

    /**
     * Replaces the matching slot's local path with the server URL, which is what submit checks
     * for. It then calls submit if one is waiting, and submit still returns unless all four slots
     * and the optional images are done.
     */
    override fun onUploadSuccess(path: String, url: String) {
        when (path) {
            drivePic -> {
                driveState = 2
                drivePic = url
                upload_view_drive.showEmptyState()

            }
            carPic -> {
                carState = 2
                carPic = url
                upload_view_car.showEmptyState()

            }
            controllerPic -> {
                controllerState = 2
                controllerPic = url
                upload_view_controller.showEmptyState()
            }
            frontPic -> {
                frontState = 2
                frontPic = url
                upload_view_car_front.showEmptyState()
            }
        }
        updateMustNum()
        if (submitPending) {
            submit()
        }
    }

    /**
     * Asks before discarding any entered content. Confirming calls super.finish, so the dialog
     * does not appear a second time.
     */
    override fun finish() {
        if (hasUnsavedContent()) {
            DialogBuilder(this)
                .setMessageGravity(Gravity.CENTER)
                .setMessage("是否放弃本次纠错？")
                .setSureText("放弃")
                .setSureListener {
                    super.finish()
                }
                .create().show()
        } else {
            super.finish()
        }
    }

    /**
     * Marks the matching slot as uploading (state 1) and shows the progress value.
     */
    override fun onUploadProgress(path: String, progress: Int) {
        when (path) {
            drivePic -> {
                driveState = 1
                upload_view_drive.showProgress(progress)
            }
            carPic -> {
                carState = 1
                upload_view_car.showProgress(progress)
            }
            controllerPic -> {
                controllerState = 1
                upload_view_controller.showProgress(progress)
            }
            frontPic -> {
                frontState = 1
                upload_view_car_front.showProgress(progress)
            }
        }
    }

    /**
     * Entries of type ADD are left out, so only real image URLs are sent. A waiting submit is then
     * tried again.
     */
    override fun showImages(imgList: ArrayList<ImgInfo>) {
        uploadedPics.clear()
        uploadedPics.addAll(imgList.filter { it.type != ImgInfo.ADD }.map { it.url })
        if (submitPending) {
            submit()
        }
    }

    /**
     * Puts the matching slot back to state 0 and hides its delete button.
     */
    override fun ready(path: String) {
        when (path) {
            drivePic -> {
                driveState = 0
                upload_view_drive.hideDeleteButton()
            }
            carPic -> {
                carState = 0
                upload_view_car.hideDeleteButton()
            }
            controllerPic -> {
                controllerState = 0
                upload_view_controller.hideDeleteButton()
            }
            frontPic -> {
                frontState = 0
                upload_view_car_front.hideDeleteButton()
            }
        }
    }
}
