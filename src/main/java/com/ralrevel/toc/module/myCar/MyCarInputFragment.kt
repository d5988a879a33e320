/*
 * Collects a car's details for a CarInfoStep. Model, city and registration date come from picker
 * screens, while mileage, VIN, plate and engine number are typed or scanned. Pickers are launched
 * through QQResult, and each Rx result writes into licenseInfo and the matching TextView; each
 * subscription is handed to the fragment's add extension. getData later reads ids from licenseInfo
 * and every other value straight from the views, and validate checks the same views in a fixed
 * order. Prefill comes from a "licenseInfo" argument once every listener is wired in
 * onViewCreated. All view access goes through found, so these methods need the fragment's view to
 * exist.
 */
package com.ralrevel.toc.module.myCar

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.extensions.add as addToFragment

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import com.ralrevel.basic_utils.parseFloat

import app.extensions.show

import app.extensions.textOf

import app.plate.keyboard.PlateKeyboard
import app.plate.keyboard.SoftKeyboardPanel
import analytics.Track
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.R
import com.privetor.component.DecimalInputWatcher
import com.privetor.component.HintFocusListener
import com.privetor.component.TextChangeWatcher
import com.privetor.component.VinEditText
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.ModelInfo
import com.privetor.data.VinInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.selector.CitySelectorActivity
import com.branerio.result.QQResult
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1

class MyCarInputFragment : BaseFragment(), CarInfoStep {

    /**
     * Source of the ids that getData sends. fillFromLicense replaces it whole, the model picker
     * mutates its model_info in place, and the city picker replaces its city_info.
     */
    private var licenseInfo = DrvingLicenseInfo()

    /**
     * A null argument changes nothing. Otherwise licenseInfo is replaced and each non-empty field
     * is pushed to its view, so empty fields leave whatever the view already shows.
     */
    private fun fillFromLicense(info: DrvingLicenseInfo?) {
        info ?: return
        licenseInfo = info
        info.model_info.modelName
            .takeIf { it.isNotEmptyText() }
            ?.let { found<TextView>(R.id.tv_model_name)?.text = it }
        info.city_info.cityName
            .takeIf { it.isNotEmptyText() }
            ?.let { found<TextView>(R.id.tv_city)?.text = it }
        info.register_date
            .takeIf { it.isNotEmptyText() }
            ?.let { found<TextView>(R.id.tv_date)?.text = it }
        info.default_mile
            .takeIf { it.isNotEmptyText() }
            ?.let { found<EditText>(R.id.et_mile)?.setText(it) }
        info.vin
            .takeIf { it.isNotEmptyText() }
            ?.let { found<VinEditText>(R.id.et_vin)?.setText(it) }
        info.plate_num
            .takeIf { it.isNotEmptyText() }
            ?.let { found<EditText>(R.id.et_car)?.setText(it) }
        info.engine_num
            .takeIf { it.isNotEmptyText() }
            ?.let { found<EditText>(R.id.et_engine)?.setText(it) }
    }

    /**
     * view!! throws if this is called before the view exists or after it is gone, which limits
     * when getData, validate and the lifecycle hooks may run.
     */
    private fun <T : View> found(id: Int): T = view!!.findViewById<T>(id)

    /**
     * Keeps clearView visible only while editText has text. Clicking it empties the field, which
     * fires the watcher again and hides the icon.
     */
    private fun bindClearButton(editText: EditText, clearView: ImageView) {
        editText.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                when {
                    s!!.length > 0 -> clearView.show()
                    s.length == 0 -> clearView.hide()
                }
            }
        })
        clearView.onClick {
            editText.setText("")
        }
    }

    private fun openVinHelp() {
        // The help page is the server base URL plus a fixed path, so it follows whatever
        // DataLoader reports at click time.
        AppUtils.openLink(DataLoader.getServerURL() + "/h5pages/H5pages/where_vin", context, "车架号在哪找", false)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_car_info_input, container, false)
    }

    /**
     * Ids are stringified from licenseInfo, so an unpicked model or city sends its default values.
     * Date, mileage, plate and engine are read from the views at call time, and the VIN comes from
     * the field's vin property rather than its raw text.
     */
    override fun getData(): HashMap<String, String>? {
        val info = licenseInfo.model_info
        val cityInfo = licenseInfo.city_info
        return hashMapOf<String, String>().apply {
            put("brand_id", info.brandId.toString())
            put("series_id", info.seriesId.toString())
            put("model_id", info.modelId.toString())
            put("prov_id", cityInfo.provinceId.toString())
            put("city_id", cityInfo.id.toString())
            put("reg_date", found<TextView>(R.id.tv_date).textOf())
            put("mile", found<EditText>(R.id.et_mile).textOf())
            put("vin", found<VinEditText>(R.id.et_vin).vin)
            put("car_number", found<EditText>(R.id.et_car).text.toString())
            put("engine_no", found<EditText>(R.id.et_engine).text.toString())
        }
    }

    override fun onPause() {
        super.onPause()
        found<VinEditText>(R.id.et_vin).clearFocus()
    }

    override fun onResume() {
        super.onResume()
        // The clipboard is checked on every resume, not only the first, with the VIN field as the
        // target.
        VinClipboardHelper.checkClipboardForVin(found<VinEditText>(R.id.et_vin), activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Seeds the car selector with the current brand and series ids and names; null names
        // become empty strings. The result is written into the same model_info object that getData
        // and the date picker read.
        found<LinearLayout>(R.id.ll_model).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                        val modelInfo = licenseInfo.model_info
                        val searchMap = hashMapOf(
                            "brand" to modelInfo.brandId.toString(),
                            "series" to modelInfo.seriesId.toString(),
                            "brandName" to (modelInfo.brandName ?: ""),
                            "series_name" to (modelInfo.seriesName ?: "")
                        )
                        val context = context!!
                        QQResult.with(context).startWithPairs(
                            Intent(context, CarSelectorActivity::class.java),
                            "category" to "default",
                            "carSelectLevel" to 3,
                            "NewCarSearchMap" to searchMap
                        ).subscribe(Action1<Intent> { t ->
                            modelInfo.brandId = t.getIntExtra("brandId", 0)
                            modelInfo.seriesId = t.getIntExtra("seriesId", 0)
                            modelInfo.brandName = t.getStringExtra("brandName")
                            modelInfo.seriesName = t.getStringExtra("series_name")
                            (t.getSerializableExtra("modelInfo") as ModelInfo).let {
                                modelInfo.modelId = it.id
                                modelInfo.modelName = it.name
                                modelInfo.maxRegYear = it.maxRegYear
                                modelInfo.minRegYear = it.minRegYear
                            }
                            // Setting this text is what satisfies the model checks in the date
                            // picker and in validate, since both look at the displayed name rather
                            // than at modelId.
                            found<TextView>(R.id.tv_model_name).text = modelInfo.modelName
                        }, ModelSelectErrorHandler).addToFragment(this@MyCarInputFragment)
            }
        })
        // CitySelectResultMapper yields null when the result has no city, and CityNonNullFilter
        // drops those; this keeps the cityInfo!! below from throwing.
        found<LinearLayout>(R.id.ll_city).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = context!!
                QQResult.with(context).startWithPairs(
                    Intent(context, CitySelectorActivity::class.java),
                    "showCountry" to false
                ).map(CitySelectResultMapper).filter(CityNonNullFilter).subscribe(Action1<CityInfo?> { cityInfo ->
                    licenseInfo.city_info = cityInfo!!
                    found<TextView>(R.id.tv_city).text = cityInfo.cityName
                }, CitySelectErrorHandler).addToFragment(this@MyCarInputFragment)

            }
        })
        found<LinearLayout>(R.id.ll_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                        // The check reads the displayed model name, so a name prefilled from the
                        // license counts as picked.
                        if (found<TextView>(R.id.tv_model_name).textOf().isEmptyText()) {
                            showToast("请先选择车型")
                            return
                        }
                        val intent = Intent(context, DateActivity::class.java)
                        val modelInfo = licenseInfo.model_info
                        // Bounds are sent only when they form a valid range. For example, min 2010
                        // and max 2018 are passed, while an unset min of 0, or a max below min,
                        // sends neither.
                        if (modelInfo.minRegYear > 0 && modelInfo.maxRegYear >= modelInfo.minRegYear) {
                            intent.putExtra("minRegYear", modelInfo.minRegYear)
                            intent.putExtra("maxRegYear", modelInfo.maxRegYear)
                        }
                        intent.putExtra("title", "选择上牌时间")
                        intent.putExtra("needShowMore", true)
                        // A result without a date extra maps to null, which the TextView shows as
                        // empty, so validate will ask for a date again.
                        QQResult.with(context!!).start(intent).map(DateResultMapper).subscribe(Action1<String?> { date ->
                            found<TextView>(R.id.tv_date).text = date
                        }, DateSelectErrorHandler).addToFragment(this@MyCarInputFragment)
            }
        })
        found<EditText>(R.id.et_mile)
            .addTextChangedListener(DecimalInputWatcher(found<EditText>(R.id.et_mile)))
        // Plate, engine and VIN fields each get their own input panel bound to the activity;
        // activity!! requires the fragment to be attached at this point.
        PlateKeyboard(activity!!, found<EditText>(R.id.et_car))
        SoftKeyboardPanel(activity!!, found<EditText>(R.id.et_engine))
        VinKeyboard(activity, found<VinEditText>(R.id.et_vin))
        // The second clause is appended with a colored foreground span, and the first keeps the
        // default color.
        found<TextView>(R.id.tv_center_msg).apply {
            text = StyledTextBuilder("以下为选填项信息")
                .appendSpan("（填写完以下信息可查询违章）", ForegroundColorSpan(0xffff4433.toInt()))
        }
        found<VinEditText>(R.id.et_vin).addFormatWatcher(
            VinEditText.FormatWatcher(
                found<VinEditText>(R.id.et_vin),
                object : SimpleTextWatcher() {
                    override fun afterTextChanged(editable: Editable?) {
                        val text = editable?.toString() ?: ""
                        when {
                            text.isEmptyText() -> found<ImageView>(R.id.vin_del).hide()
                            else -> found<ImageView>(R.id.vin_del).show()
                        }
                        // A VIN has 17 characters
                        val len = text.length
                        // For 10 typed characters this reports 10 entered and 7 remaining. The
                        // color is reset to gray on every change.
                        found<TextView>(R.id.tv_tip).text = "已输入${len}位，还差${17 - len}位"
                        found<TextView>(R.id.tv_tip).setTextColor(0xff666666.toInt())
                    }
                }
            )
        )
        // Engine and plate fields get a clear icon that shows only while they have text.
        bindClearButton(found<EditText>(R.id.et_engine), found(R.id.iv_engine_cha))
        bindClearButton(found<EditText>(R.id.et_car), found(R.id.iv_car_cha))
        found<EditText>(R.id.et_engine).onFocusChangeListener = HintFocusListener()
        // Prefill runs last, after every watcher is attached, so the text it sets also shows the
        // clear icons, the VIN delete icon and the length tip.
        fillFromLicense(arguments?.getParcelable("licenseInfo"))
        // Logs a tracking event, then asks for permissions and scans. start shows a loading
        // indicator, and both the success and error callbacks hide it.
        found<ImageView>(R.id.iv_vin).onClick {
            Track().addParam("来源", "违章查询").logEvent("车架号统一识别页-拍行驶证")
            val activity = activity!!
            VinOcrHelper.requestPermissionsAndScan(activity, "1002", "driveLicense", object : VinOcrHelper.ScanCallback {
                override fun onVinRecognized(info: VinInfo) {
                    hideLoading()
                    found<VinEditText>(R.id.et_vin).setText(info.vin)
                    // Engine and plate are overwritten only when recognized, so earlier input
                    // survives a partial scan; the VIN is always replaced.
                    if (!info.engine_num.isEmptyText()) {
                        found<EditText>(R.id.et_engine).setText(info.engine_num)
                    }
                    if (!info.plate_num.isEmptyText()) {
                        found<EditText>(R.id.et_car).setText(info.plate_num)
                    }
                }

                override fun start() {
                    showLoading("正在识别，请稍候...")
                }

                override fun onRecognizeError(msg: String, filePath: String, qiuniuPath: String) {
                    hideLoading()
                    showToast("识别失败")
                }
            })
        }
        // Taps on the label, the row containers and the field itself all move focus to the
        // matching input.
        found<TextView>(R.id.tv_vin).onClick {
            found<VinEditText>(R.id.et_vin).requestFocus()
        }
        found<VinEditText>(R.id.et_vin).onClick {
            found<VinEditText>(R.id.et_vin).requestFocus()
        }
        // Clearing the VIN fires the format watcher, which hides this icon and resets the tip to
        // zero entered.
        found<ImageView>(R.id.vin_del).onClick {
            found<VinEditText>(R.id.et_vin).setText("")
        }
        found<RelativeLayout>(R.id.rl_engine).onClick {
            found<EditText>(R.id.et_engine).requestFocus()
        }
        found<RelativeLayout>(R.id.rl_car).onClick {
            found<EditText>(R.id.et_car).requestFocus()
        }
        found<ImageView>(R.id.maintain).onClick {
            openVinHelp()
        }
        found<TextView>(R.id.maintain_tv).onClick {
            openVinHelp()
        }
    }

    /**
     * Checks run in this order and stop at the first failure, which shows one toast. Model, date
     * and city must be shown, and mileage must be entered and above 0. VIN and plate may be empty
     * but must be valid when filled.
     */
    override fun validate(): Boolean {
        when {
            found<TextView>(R.id.tv_model_name).textOf().isEmptyText() -> {
                showToast("请选择车型")
                return false
            }
            found<TextView>(R.id.tv_date).textOf().isEmptyText() -> {
                showToast("请选择上牌日期")
                return false
            }
            found<TextView>(R.id.tv_city).textOf().isEmptyText() -> {
                showToast("请选择城市")
                return false
            }
            // Each let block returns true for invalid input, which makes its when branch return
            // false. After either mileage toast, control falls through to return@let true.
            found<EditText>(R.id.et_mile).textOf().let {
                when {
                    it.isEmptyText() -> showToast("请输入行驶里程")
                    // For example, "0" shows the must-be-positive toast, while "12.5" passes.
                    it.parseFloat() <= 0 -> showToast("行驶里程必须大于0")
                    else              -> return@let false
                }
                return@let true
            } -> return false
            found<VinEditText>(R.id.et_vin).let {
                // Length is taken from the vin property: 16 characters fail, 17 pass, and an empty
                // field is allowed.
                if (it.vin.isNotEmptyText() && it.vin.length != 17) {
                    showToast("请输入正确车架号")
                    return@let true
                }
                return@let false
            } -> return false
            found<EditText>(R.id.et_car).let {
                // A non-empty plate must pass AppUtils.isPlateNumber; an empty one is accepted.
                if (it.text.toString().isNotEmptyText() && !AppUtils.isPlateNumber(it.text.toString())) {
                    showToast("请输入正确车牌号")
                    return@let true
                }
                return@let false
            } -> return false
        }
        return true
    }

    override fun onFirstVisible() {
    }
}
