/*
 * Runs a form for publishing a car listing built around a video: a chosen video is thumbnailed and
 * handed to an UploadQueuePresenter, whose callbacks update the uploading, pendingUpload and
 * commitAfterUpload flags and videoUrl, which the commit button checks before submitting. The user
 * also picks a model, location and price, and for used cars (carType 2) a registration date,
 * mileage and an optional condition report, either as screenshots or as an existing order.
 * submitCar posts everything to video_car/save_car. On back, the form can be saved as a
 * preferences map under PREF_NAME, which restoreDraft reloads on the next open; a successful
 * submit or choosing not to save clears it.
 */
package com.ralrevel.toc.module.find.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.ThumbnailUtils
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import analytics.Track
import app.extensions.PrefUtil
import app.extensions.add as addToActivity

import app.extensions.setThrottledClickListener

import app.extensions.getActivityScope
import app.extensions.getColorCompat
import app.extensions.hide
import app.extensions.setVisible
import app.extensions.show
import com.ralrevel.basic_utils.parseInt

import app.extensions.toast
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.component.DecimalInputWatcher
import com.privetor.component.TextChangeWatcher
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.ModelInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper.CategoryLoader
import com.ralrevel.toc.helper.ImageLoaderEngine
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.VideoSellPicker.showVideoSellPopup
import com.ralrevel.toc.module.im.ImLogin
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.sellcar.SellCarHelp
import com.ralrevel.toc.module.upload_pic.UploadCallback
import com.ralrevel.toc.module.upload_pic.UploadQueuePresenter
import com.ralrevel.toc.module.video.SimpleVideoActivity
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult
import com.branerio.result.startActivity as startActivityWithResult
import com.google.gson.JsonElement
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_video_sell_car.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick

class VideoSellCarActivity : NewBaseActivity(),UploadCallback {
    /**
     * Resolves categoryId by loading the category list for "1" and taking the id of the first
     * entry whose column_id equals the "category" extra; if none matches, categoryId stays "" and
     * is submitted as that.
     */
    override fun initListeners() {
        val category = intent.getStringExtra("category")
        CategoryLoader.loadCategorys("1"){
            it?.forEach {
                if (it.column_id == category){
                    categoryId = it.id
                    // Returning from the loadCategorys lambda stops the scan at the first match.
                    return@loadCategorys
                }
            }
        }
    }

    override fun initData() {
        setTitleBar("视频发车",R.drawable.left_arrow, 0)
        icon1.onClick { onBackPressed() }
        videoPath = intent.getStringExtra("videoPath")
        val config = DataLoader.getOnlineInfo().videoSell
        // Falls back to a built-in hint when the online videoSell config or its reportTips is
        // absent.
        tv_report.hint = config?.reportTips ?: "上传车况报告，客户更安心"
        // The delete icon next to the report text is visible only while that text is non-empty.
        tv_report.addTextChangedListener(object : TextChangeWatcher(Handler()){
            override fun afterTextChanged(s: Editable) {
                iv_del.setVisible(s.isNotEmpty())
            }
        })
        iv_del.onClick {
            resetReport()
        }
        // Choosing the used-car option shows ll_bottom, which holds the used-car-only fields, and
        // sets carType 2; the new-car option hides it and sets carType 1; the two icons are
        // swapped so exactly one shows as selected.
        dt_old_car.onClick {
            ll_bottom.show()
            carType = 2
            dt_old_car.setLeftDrawable(ContextCompat.getDrawable(this@VideoSellCarActivity, R.drawable.icon_video_sell_car_selected))
            dt_new_car.setLeftDrawable(ContextCompat.getDrawable(this@VideoSellCarActivity, R.drawable.icon_video_sell_car_default))
        }
        dt_new_car.onClick {
            ll_bottom.hide()
            carType = 1
            dt_old_car.setLeftDrawable(ContextCompat.getDrawable(this@VideoSellCarActivity, R.drawable.icon_video_sell_car_default))
            dt_new_car.setLeftDrawable(ContextCompat.getDrawable(this@VideoSellCarActivity, R.drawable.icon_video_sell_car_selected))
        }
        // A model is required first because the report choices depend on seriesId. With no
        // screenshots yet this offers the album/order popup; with existing screenshots it reopens
        // ReportImageActivity to edit them.
        ll_report.onClick {
            if (tv_model.text.isNullOrEmpty()){
                toast("请先选择车型")
            }else{
                if (reportImages.isEmpty())
                    showReportPopup()
                else uploadReportImages(reportImages)
            }
        }
        // Must run after the car-type click listeners above are set, because restoreDraft uses
        // performClick on them to restore carType and the used-car section.
        restoreDraft()
        // Runs after restoreDraft so a draft's video_path, which replaces the intent's videoPath
        // whenever a draft exists, is the one thumbnailed and uploaded.
        loadVideoThumbnail()
        DataLoader.getOnlineInfo().videoSell?.run {
            if (!desc.isNullOrEmpty()){
                et_desc.hint = desc
            }
        }
        upload_view.setDeleteListener {
            clearVideo()
        }
        // A newly chosen path replaces videoPath, and loadVideoThumbnail then also starts its
        // upload.
        fl_add.onClick { this@VideoSellCarActivity.showVideoSellPopup(fl_add) {
            it?.let {
                videoPath = it
                loadVideoThumbnail()
            }
        } }
        et_desc.addTextChangedListener(object :TextChangeWatcher(Handler()){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only warns when the length reaches exactly 55; this watcher does not itself cut
                // the text.
                if (s?.length == 55){
                    toast("最长限制55个字符")
                }
            }
        })
        // Picks brand, series and model at level 3. A new model clears the registration date and
        // the report, because the date picker is bounded by this model's minRegYear/maxRegYear and
        // the report choices depend on the series.
        ll_model.onClick { startActivityWithResult<CarSelectorActivity>("category" to "default" ,"carSelectLevel" to 3)
                .subscribe({
                    brandId = it.getIntExtra("brandId", 0)
                    brandName = it.getStringExtra("brandName")
                    seriesId = it.getIntExtra("seriesId", 0)
                    seriesName = it.getStringExtra("series_name")
                    val model = it.getSerializableExtra("modelInfo") as ModelInfo
                    modelId = model.id
                    modelName = model.name
                    minRegYear = model.minRegYear
                    maxRegYear = model.maxRegYear
                    tv_model.text = modelName
                    tv_time.text = ""
                    resetReport()
                }, { it.printStackTrace() }).addToActivity(this@VideoSellCarActivity)
        }
        // Handles two result shapes: a bare cityName, looked up through Data.getCityInfo with the
        // district cleared, or a CityInfo parcel with an optional DistrictInfo. For example, city
        // "A" with district "B" is shown as "A(B)".
        ll_location.onClick { startActivityWithResult<GetAllCityActivity>("getAll" to false,"needDist" to true)
                .subscribe({
                    val cityName = it.getStringExtra("cityName")
                    if (!cityName.isNullOrEmpty()) {
                        cityInfo = Data.getCityInfo(cityName)
                        districtInfo = null
                        tv_location.text = cityName
                        return@subscribe
                    }
                    it.getParcelableExtra<CityInfo>("cityInfo")?.let { info ->
                        cityInfo = info
                        districtInfo = it.getParcelableExtra("districtInfo")
                        val distText = if (districtInfo != null) {
                            if (!districtInfo!!.districtName.isNullOrEmpty()) "(${districtInfo!!.districtName})" else ""
                        } else {
                            ""
                        }
                        tv_location.text = "${cityInfo!!.cityName}$distText"
                    }
                }, { it.printStackTrace() }).addToActivity(this@VideoSellCarActivity) }
        et_price.addTextChangedListener(object :TextChangeWatcher(Handler()){
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) return
                // A leading '.' becomes "0."; setText fires this watcher again, which then
                // validates "0.".
                if (s[0] == '.'){
                    et_price.setText("0.")
                    return
                }
                val tpattern = Pattern
                        .compile("^(?:0\\.\\d{0,2}|0|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)\$")
                val matcher = tpattern.matcher(s.toString())
                if (!matcher.matches()) {
                    // On a mismatch the last character is dropped, so typing a fifth digit turns
                    // "12345" back into "1234"; setText re-runs this watcher on the result.
                    et_price.setText(s.delete(s.length - 1, s.length))
                } else {
                    // Keeps the cursor at the end after accepted input.
                    et_price.setSelection(s.length)
                }
            }
        })
        ll_time.onClick {
            if (tv_model.text.isNullOrEmpty()){
                toast("请先选择车型")
            }else{
                // The date screen is bounded by the selected model's registration-year range,
                // which is why a model must be chosen first.
                startActivityWithResult<DateActivity>(
                                "minRegYear" to minRegYear,"maxRegYear" to maxRegYear,
                                "title" to "选择上牌时间", "needShowMore" to true)
                        .subscribe({
                            tv_time.text = it.getStringExtra("date")
                        }, { it.printStackTrace() })
                        .addToActivity(this@VideoSellCarActivity)
            }

        }
        et_mile.addTextChangedListener(DecimalInputWatcher(et_mile))
        initCityFromLocation()
        bindCommitClick()
    }

    /**
     * Opens ReportImageActivity with the current list. Its "reportImg" result replaces
     * reportImages entirely, and the label shows the uploaded-screenshots text only while the list
     * is non-empty.
     */
    private fun uploadReportImages(images:List<String>?){
        startActivityWithResult<ReportImageActivity>("imgs" to images!!)
                .subscribe({
                    val list = it.getStringArrayListExtra("reportImg")
                    reportImages.clear()
                    reportImages.addAll(list)
                    if(reportImages.isNotEmpty()){
                        tv_report.text = "已上传报告截图"
                    }else{
                        tv_report.text = ""
                    }
                }, { it.printStackTrace() }).addToActivity(this)
    }
    /**
     * Pre-fills the location from dataLoader's initial city only when nothing has set cityInfo
     * yet, such as a restored draft. Results without a city name or with a non-positive city id
     * are ignored, and a district is kept only when its name is non-empty.
     */
    private fun initCityFromLocation() {
        val city = dataLoader.initCity
        if (cityInfo==null && !city.isNullOrEmpty()){
            SellCarHelp.identifyCityDistrict(city, dataLoader.initDis) {
                val data = it ?: return@identifyCityDistrict
                if (data.cityName.isNullOrEmpty() || data.cityId <= 0) return@identifyCityDistrict
                cityInfo = CityInfo().apply {
                    provinceName = data.provName
                    provinceId = data.provId
                    id = data.cityId
                    cityName = data.cityName
                }
                val info = DistrictInfo(data.distName,data.distId)
                var distInfo = ""
                if (!info.districtName.isNullOrEmpty()){
                    distInfo = "(${info.districtName})"
                    districtInfo = info
                }
                tv_location.text = "${data.cityName}$distInfo"
            }
        }
    }
    /**
     * The presence of a "cityName" key marks a saved draft; without it nothing is restored.
     * Missing string values become "" and missing ids go through parseInt from "0" or from null.
     */
    private fun restoreDraft(){
        val map = dataLoader.loadMap(PREF_NAME)
        if (!map.containsKey("cityName")) {
            return
        }
        brandId = map["brandId"].parseInt()
        seriesId = map["seriesId"].parseInt()
        modelId = map["modelId"].parseInt()
        brandName = map["brandName"] ?: ""
        seriesName = map["series_name"] ?: ""
        modelName = map["modelName"] ?: ""
        minRegYear = map["minRegYear"].parseInt()
        maxRegYear = map["maxRegYear"].parseInt()
        val cityName = map["cityName"] ?: ""
        val cityId = map["city"] ?: "0"
        val provId = map["prov_id"] ?: "0"
        val prov = map["prov"] ?: ""
        cityInfo = CityInfo().apply {
            this.cityName = cityName
            provinceName = prov
            id = cityId.parseInt()
            provinceId = provId.parseInt()
        }
        val distId = map["dist_id"] ?: "0"
        val distName = map["dist_name"] ?: ""
        val distInfo = DistrictInfo(distName,distId.parseInt())
        var distNameTv = ""
        if (!distInfo.districtName.isNullOrEmpty()){
            distNameTv = "(${distInfo.districtName})"
            districtInfo = distInfo
        }
        tv_location.text = "${cityName}$distNameTv"
        tv_model.text = modelName
        et_price.setText(map["price"])
        et_desc.setText(map["video_desc"])
        // Only "1" restores the new-car state. Any other value, including a missing one, clicks
        // the used-car option and restores the used-car fields.
        if("1"== map["video_car_type"]){
            dt_new_car.performClick()
        }else{
            dt_old_car.performClick()
            et_mile.setText(map["milesStr"])
            tv_time.text = map["registerDate"]
            val imgsStr = map["video_report_imgs"]
            if (!imgsStr.isNullOrEmpty()){
                // The draft stores screenshots as one comma-joined string, so splitting on commas
                // rebuilds the list.
                reportImages.addAll(imgsStr.split(","))
                tv_report.text = "已上传报告截图"
            }
            reportOrderId = map["video_report_order_id"]
            reportOrderType = map["video_report_order_type"]
            reportOrderSeriesName = map["video_report_order_series_name"]
            // A non-null order series name marks an attached order report, so the locked report
            // label is shown again.
            if (reportOrderSeriesName != null){
                showReportLabel()
            }
        }

        videoPath = map["video_path"]
    }
    /**
     * Called after a successful submit; it starts the IM login or signature fetch only when the
     * user is not already logged in.
     */
    private fun ensureLoggedIn() {
        if (!ImLogin.isLoggedIn(this@VideoSellCarActivity)) {
            ImLogin.loginOrFetchSig(this@VideoSellCarActivity, ImHelper.IdentifyResultCallback(), this@VideoSellCarActivity, 5.toString())
        }
    }
    /**
     * After the storage permissions are granted, opens the Matisse picker for up to 4 images only
     * (MimeType.ofImage) and passes the chosen paths to uploadReportImages for review.
     */
    private fun pickVideo() {
        PermissionRequest.with(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(object : GrantedListener {
            override fun onGranted() {
                val intent = Matisse.from(this@VideoSellCarActivity)
                        .choose(MimeType.ofImage())
                        .theme(R.style.EditUserInfoStyle)
                        .maxSelectable(4)
                        .countable(true)
                        .imageEngine(ImageLoaderEngine())
                        .thumbnailScale(0.85f)
                        .showSingleMediaType(true)
                        .createIntent()
                QQResult.with(this@VideoSellCarActivity)
                        .startWithPairs(intent)
                        .subscribe({
                            val pathStrings = Matisse.obtainPathResult(it)
                            uploadReportImages(pathStrings)
                        }, { it.printStackTrace() }).addToActivity(this@VideoSellCarActivity)
            }
        })
    }
    /**
     * Writes the form into a map under PREF_NAME and then finishes. Used-car fields are written
     * only for carType 2, matching how restoreDraft reads them back.
     */
    private fun saveDraft(){
        val map = HashMap<String,String?>()
        map["brandId"] = brandId.toString()
        map["brandName"] = brandName
        map["seriesId"] = seriesId.toString()
        map["series_name"] = seriesName
        map["modelId"] = modelId.toString()
        map["modelName"] = modelName
        map["minRegYear"] = minRegYear.toString()
        map["maxRegYear"] = maxRegYear.toString()
        map["cityName"] = cityInfo?.cityName
        map["city"] = cityInfo?.id?.toString()
        map["prov"] = cityInfo?.provinceName
        map["prov_id"] = cityInfo?.provinceId?.toString()
        map["dist_id"] = districtInfo?.districtId?.toString()
        map["dist_name"] = districtInfo?.districtName
        map["video_path"] = videoPath
        map["price"] = et_price.text.toString()
        map["video_car_type"] = carType.toString()
        map["video_desc"] = et_desc.text.toString()
        if (carType==2){
            map["registerDate"] = tv_time.text.toString()
            map["milesStr"] = et_mile.text.toString()
            if(reportImages.isNotEmpty()){
                // Guarded by isNotEmpty because reduce throws on an empty list; with it, ["a","b"]
                // becomes "a,b".
                map["video_report_imgs"] = reportImages.reduce { acc, s -> "$acc,$s" }
            }
            map["video_report_order_id"] = reportOrderId
            map["video_report_order_type"] = reportOrderType
            map["video_report_order_series_name"] = reportOrderSeriesName
        }
        dataLoader.saveMap(PREF_NAME,map)
        super.finish()
    }
    /**
     * Shows "uploaded <series> condition report" with the series name in orange, then hides the
     * arrow and makes the row unclickable, so the report stays fixed until resetReport runs after
     * a model change or the delete icon.
     */
    private fun showReportLabel() {
        StyledTextBuilder()
                .appendText("已上传")
                .appendSpan(reportOrderSeriesName, ForegroundColorSpan(getColorCompat(this@VideoSellCarActivity, R.color.orange)))
                .appendText("的车况报告")
                .applyTo(tv_report)
        iv_arrow.hide()
        ll_report.isClickable = false
    }
    /**
     * Shows a bottom popup with album, order report and cancel choices. The window alpha is
     * dropped to 0.4 while it is open, and the dismiss listener restores it to 1 whichever way the
     * popup closes.
     */
    private fun showReportPopup() {
        val conView = layoutInflater.inflate(R.layout.pop_choose_report, null)
        val mPopWindow = PopupWindow(conView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        conView.find<View>(R.id.fl_album).onClick {run {
            pickVideo()
            mPopWindow.dismiss()
        } }
        conView.find<View>(R.id.fl_report).onClick {
            // Lists reports for the chosen series; the returned order id, type and series name are
            // kept, and the label then locks the row.
            startActivityWithResult<MyReportActivity>("series_id" to seriesId.toString())
                    .subscribe({
                    reportOrderId = it.getStringExtra("order_id")
                    reportOrderType = it.getStringExtra("order_type")
                    reportOrderSeriesName = it.getStringExtra("series_name")
                    showReportLabel()
                }, { it.printStackTrace() }).addToActivity(this@VideoSellCarActivity)
            mPopWindow.dismiss()
        }
        conView.find<View>(com.branerio.imlib.R.id.tv_cancel).onClick {
            mPopWindow.dismiss()
        }
        mPopWindow.setOnDismissListener {
            val lp = window.attributes
            lp.alpha = 1f
            window.attributes = lp
        }
        mPopWindow.isOutsideTouchable = true
        mPopWindow.animationStyle = R.style.assess_dialog_anim
        mPopWindow.showAtLocation(rl_content, Gravity.BOTTOM, 0, 0)
        // Dim the page while the popup is shown
        val lp = window.attributes
        lp.alpha = 0.4f
        window.attributes = lp
    }
    /**
     * Does nothing without a path. The thumbnail is decoded on the IO dispatcher. A null bitmap
     * hides the upload views and starts no upload; otherwise the views are shown and the upload is
     * started. The error and retry paths call this again to restart the upload.
     */
    private fun loadVideoThumbnail() {
        if (videoPath.isNullOrEmpty()) return
        getActivityScope(this).launch {
            val bitmap = withContext(Dispatchers.IO){
                ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)
            } ?: return@launch run {
                upload_view.hide()
                iv_video.hide()
            }
            upload_view.show()
            iv_video.show()
            iv_video.setImageBitmap(bitmap)
            presenter.startUpload(videoPath!!)
        }
    }
    /**
     * Cancels the upload for the current path and resets every upload flag and videoUrl, so the
     * commit check then asks for a video.
     */
    private fun clearVideo(){
        presenter.cancelUpload(videoPath!!)
        pendingUpload = false
        uploading = false
        videoPath = null
        videoUrl = null
        upload_view.hide()
        iv_video.hide()
    }
    /**
     * Clears both report sources (screenshots and order) and makes the row clickable again.
     */
    private fun resetReport(){
        reportImages.clear()
        tv_report.text = ""
        reportOrderId = null
        reportOrderType = null
        reportOrderSeriesName = null
        iv_arrow.show()
        ll_report.isClickable = true
    }
    /**
     * Discards any saved draft before closing.
     */
    private fun clearCacheAndFinish(){
        PrefUtil.clearMap(this,PREF_NAME)
        super.finish()
    }
    /**
     * Null until a city is chosen, restored or located; the province and city fields sent on
     * submit and saved in the draft come from it.
     */
    private var cityInfo:CityInfo? = null
    private var districtInfo:DistrictInfo? = null
    /**
     * 1 means new car and 2 means used car; the default 2 matches the used-car fields being part
     * of the form.
     */
    private var carType = 2

    /**
     * Upload queue callback before the upload starts; it clears all upload-view states.
     */
    override fun ready(path: String) {
        upload_view.hideAll()
    }

    /**
     * Stores the uploaded url and clears the busy flags. Tapping the view then opens
     * SimpleVideoActivity, and any result from it clears the video. If a commit was waiting on
     * this retry, commitAfterUpload is reset and the commit is clicked again to continue the
     * submission.
     */
    override fun onUploadSuccess(path: String, url: String) {
        pendingUpload = false
        uploading = false
        videoUrl = url
        upload_view.showStartState()
        upload_view.setThrottledClickListener {
            startActivityWithResult<SimpleVideoActivity>("videoPath" to videoPath!!)
                    .subscribe({
                clearVideo()
            }, { it.printStackTrace() }).addToActivity(this)
        }
        if (commitAfterUpload) {
            commitAfterUpload = false
            tv_commit.performClick()
        }
    }

    /**
     * Marks the upload as pending so the next commit retries it, and cancels any waiting commit.
     * Tapping the error view retries through loadVideoThumbnail.
     */
    override fun onUploadFailed(path: String) {
        toast("视频上传失败，请重新上传")
        pendingUpload = true
        uploading = false
        commitAfterUpload = false
        upload_view.showErrorState()
        upload_view.setThrottledClickListener { loadVideoThumbnail() }
    }

    /**
     * While progress arrives the upload counts as running, and taps on the view only show a wait
     * message.
     */
    override fun onUploadProgress(path: String, progress: Int) {
        pendingUpload = false
        uploading = true
        upload_view.showProgress(progress)
        upload_view.setThrottledClickListener { toast("视频上传中，请稍候") }
    }
    /**
     * Form checks run first, in screen order, so input errors are reported before upload state.
     * Date, mileage and the mileage range apply only to used cars.
     */
    private fun bindCommitClick() {
        tv_commit.setThrottledClickListener {
            if (videoPath.isNullOrEmpty()) {
                toast("请上传发车视频")
                return@setThrottledClickListener
            }
            if (tv_location.text.isEmpty()) {
                toast("请选择所在地区")
                return@setThrottledClickListener
            }
            if (tv_model.text.isEmpty()) {
                toast("请选择具体车型")
                return@setThrottledClickListener
            }
            if (et_price.text.isEmpty()) {
                toast("请填写零售价")
                return@setThrottledClickListener
            }
            if (carType == 2 && tv_time.text.isNullOrEmpty()) {
                toast("请选择首次上牌时间")
                return@setThrottledClickListener
            }
            if (carType == 2 && et_mile.text.isNullOrEmpty()) {
                toast("请填写行驶里程")
                return@setThrottledClickListener
            }
            val milesStr = et_mile.text.toString()
            val miles = AppUtils.parseFloatLimit(milesStr)
            // Mileage must be above 0, below 100 and must not end in '.'. For example, "12.5"
            // passes, while "100", "0" and "3." fail.
            if (carType == 2 && (miles <= 0 || miles >= 100 || milesStr.endsWith("."))) {
                toast(getString(R.string.invalid_miles))
                return@setThrottledClickListener
            }
            // The upload states are checked in this order: running means wait; failed means retry
            // and submit after success; and no url yet means the upload has not completed.
            if (uploading) {
                toast("视频上传中，请稍候")
                return@setThrottledClickListener
            }
            if (pendingUpload) {
                // Retry the failed upload and submit once it succeeds
                toast("视频上传中，请稍候")
                commitAfterUpload = true
                loadVideoThumbnail()
                return@setThrottledClickListener
            }
            // Covers a video whose upload has neither failed nor reported progress yet, so
            // videoUrl is still empty.
            if (videoUrl.isNullOrEmpty()) {
                toast("视频上传中，请稍候")
                return@setThrottledClickListener
            }
            submitCar()
        }
    }

    /**
     * Disables the commit button until the request finishes, to avoid duplicate submissions. For
     * used cars, screenshots and an order report are added independently, and each attached source
     * is logged as its own event.
     */
    private fun submitCar(){
        showToast("上传中")
        tv_commit.isClickable = false
        val map = HashMap<String,String?>()
        map["category_id"] = categoryId
        map["video"] = videoUrl
        map["prov_id"] = cityInfo?.provinceId?.toString()
        map["prov_name"] = cityInfo?.provinceName
        map["city_id"] = cityInfo?.id?.toString()
        map["city_name"] = cityInfo?.cityName
        map["dist_id"] = districtInfo?.districtId?.toString()
        map["dist_name"] = districtInfo?.districtName
        map["brand_id"] = brandId.toString()
        map["brand_name"] = brandName
        map["series_id"] = seriesId.toString()
        map["series_name"] = seriesName
        map["model_id"] = modelId.toString()
        map["model_name"] = modelName
        map["price"] = et_price.text.toString()
        map["car_type"] = carType.toString()
        map["desc"] = et_desc.text.toString()
        if (carType == 2){
            map["reg_date"] = tv_time.text.toString()
            map["mile_age"] = et_mile.text.toString()
            if (reportImages.isNotEmpty()){
                Track().addParam("来源", "报告截图").logEvent("视频发车上传车况报告")
                map["imgs"] = reportImages.reduce { acc, s -> "$acc,$s" }
            }
            if (reportOrderSeriesName!=null){
                Track().addParam("来源", "报告已生成在订单记录里").logEvent("视频发车上传车况报告")
                map["order_id"] = reportOrderId
                map["order_type"] = reportOrderType
            }
        }

        HttpClient.fromContext(this).params(map).params(ApiClient.defaultParams())
                .url("video_car/save_car")
                .request(object :HttpClient.HttpCallback<JsonObjectInfo<JsonElement>>(){
                    override fun onSuccess(result: JsonObjectInfo<JsonElement>?) {
                        tv_commit.isClickable = true
                        hideLoading()
                        // A response can arrive and still not be a success; its msg is shown and
                        // the draft is kept.
                        if (!HttpClient.isSuccess(result)) {
                            showError(result?.msg)
                            return
                        }
                        // Only a successful save clears the draft. The caller then receives
                        // RESULT_OK with the city name.
                        PrefUtil.clearMap(this@VideoSellCarActivity,PREF_NAME)
                        Track().addParam("操作", "一键发布按钮").logEvent("视频发车一键发布成功")
                        ensureLoggedIn()
                        val intent = Intent()
                        intent.putExtra("cityName", cityInfo?.cityName)
                        setResult(Activity.RESULT_OK, intent)
                        finish()

                    }

                    override fun onFailed(msg: String?) {
                        tv_commit.isClickable = true
                        hideLoading()
                        showError(msg)
                    }

                })
    }
    private var modelId = 0
    private var minRegYear = 0
    private var maxRegYear = 0
    private var categoryId:String = ""
    private var videoUrl:String? = null
    /**
     * Set from MyReportActivity's result. A non-null reportOrderSeriesName is what marks an
     * attached order report, both on submit and when restoring the draft.
     */
    var reportOrderId: String? = null
    var reportOrderType: String? = null
    var reportOrderSeriesName: String? = null
    /**
     * True while progress callbacks arrive; cleared on success, failure or clearVideo.
     */
    private var uploading = false
    /**
     * Set only by a failed upload; the commit button uses it to retry the upload instead of
     * submitting.
     */
    private var pendingUpload = false
    /**
     * Set when commit triggers a retry. A successful upload then re-clicks commit, and a failure
     * drops the request.
     */
    private var commitAfterUpload = false
    private var videoPath :String? = null
    /**
     * Created on first use with this activity as its UploadCallback, so the upload callbacks above
     * receive its events.
     */
    private val presenter: UploadQueuePresenter by lazy {
        UploadQueuePresenter(this)

    }
    /**
     * Preferences key under which the draft map is saved, loaded and cleared.
     */
    private val PREF_NAME ="video_sell_car_map"
    /**
     * Screenshot entries returned by ReportImageActivity; they are comma-joined both for the draft
     * and for the "imgs" request field.
     */
    private val reportImages = ArrayList<String>()
    private var brandId = 0
    private var seriesId = 0
    private var brandName = ""
    private var seriesName = ""
    private var modelName = ""

    /**
     * Asks whether to keep a draft: saving calls saveDraft, not saving clears it, and each path
     * finishes the screen.
     */
    override fun onBackPressed() {
        DialogBuilder(this).setMessage("是否保存，下次继续编辑？").setSureText("保存").setCancelText("不保存").setCancelListener(View.OnClickListener {
            clearCacheAndFinish()
        }).setSureListener(View.OnClickListener {
            saveDraft()
        }).create().show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_sell_car
    }

    /**
     * Cancels any upload still queued for the current video before the screen is destroyed.
     */
    override fun onDestroy() {
        if (videoPath!=null){
            presenter.cancelUpload(videoPath!!)
        }
        super.onDestroy()
    }

}
