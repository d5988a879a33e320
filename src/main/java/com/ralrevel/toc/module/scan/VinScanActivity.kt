/*
 * Hosts a two-tab screen that shows either VinScanFragment or VinCameraFragment in fl_container,
 * and keeps the tab icons and text colours matched to it. initData wires the tab clicks and picks
 * the first tab from the intent's type extra. When AppConfig.isEnabled is true, it instead hides
 * the tab bar and forces the driving-licence tab. Every switch goes through switchFragment, which
 * records currentType, restyles the tabs and replaces the container's fragment. The click handlers
 * read currentType to ignore taps on the tab already shown.
 */
package com.ralrevel.toc.module.scan

import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentManager
import com.privetor.activity.AppConfig
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import app.extensions.hide
import analytics.Track
import com.privetor.fragment.BaseFragment
import kotlinx.android.synthetic.main.activity_vin_scan.*
import org.jetbrains.anko.textColor
import org.jetbrains.anko.sdk27.coroutines.onClick

class VinScanActivity : NewBaseActivity() {

    /**
     * Holds the last type passed to switchFragment; the click handlers compare against it, so a
     * tap on the tab already shown neither logs an event nor rebuilds the fragment.
     */
    private var currentType: String = ""

    private lateinit var fragmentManager: FragmentManager

    override fun initData() {
        fragmentManager = supportFragmentManager
        // onClick registers a coroutine click handler on the view
        fl_back.onClick { onBackPressed() }
        tv_scan_vin.onClick {

            if (currentType == TYPE_SCAN_VIN) {
                return@onClick
            }
            Track().addParam("来源", "切换至扫车架号tab").logEvent("车架号统一识别页-扫车架号")

            switchFragment(TYPE_SCAN_VIN)
        }

        tv_drive_license.onClick {

            if (currentType == TYPE_DRIVE_LICENSE) {
                return@onClick
            }
            Track().addParam("来源", "切换至拍行驶证tab").logEvent("车架号统一识别页-拍行驶证")
            switchFragment(TYPE_DRIVE_LICENSE)
        }
        // A missing type extra falls back to the VIN scan tab; this value goes unused when
        // AppConfig.isEnabled is true.
        val type = intent.getStringExtra(EXTRA_TYPE) ?: TYPE_SCAN_VIN
        if (AppConfig.isEnabled){
            ll_tabs.hide()
            switchFragment(TYPE_DRIVE_LICENSE)
        }else{
            switchFragment(type)
        }

    }


    private fun updateTabStyles(type: String) {
        when (type) {
            TYPE_SCAN_VIN -> {
                //扫车架号的icon选中，文字橙色，上传照片图标默认，文字白色
                val drawable: Drawable = resources.getDrawable(R.drawable.img_scan_vin_selected)
                // Bounds must be set before setCompoundDrawables, because that method draws with
                // the drawable's existing bounds rather than measuring it.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_scan_vin.setCompoundDrawables(null, drawable, null, null)
                tv_scan_vin.textColor = resources.getColor(R.color.orange)

                val licenseDrawable = resources.getDrawable(R.drawable.img_photo_scan_normal)
                licenseDrawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_drive_license.setCompoundDrawables(null, licenseDrawable, null, null)
                tv_drive_license.textColor = resources.getColor(R.color.white)
            }
            TYPE_DRIVE_LICENSE -> {
                //扫车架号的icon默认，文字白色，上传照片图标选中，文字橙色
                val drawable: Drawable = resources.getDrawable(R.drawable.img_scan_vin_default)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_scan_vin.setCompoundDrawables(null, drawable, null, null)
                tv_scan_vin.textColor = resources.getColor(R.color.white)
                //上传照片图标选中,文字橙色
                val licenseDrawable = resources.getDrawable(R.drawable.img_photo_scan_selected)
                licenseDrawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_drive_license.setCompoundDrawables(null, licenseDrawable, null, null)
                tv_drive_license.textColor = resources.getColor(R.color.orange)
            }
        }
    }

    /**
     * The type must be TYPE_SCAN_VIN or TYPE_DRIVE_LICENSE. Any other string still sets
     * currentType and leaves the tab styles unchanged, and replace then reads the unassigned
     * fragment and throws.
     */
    fun switchFragment(type: String) {
        // The business type extra is passed only to VinScanFragment; when it is absent, an empty
        // string is passed.
        val businessType = intent.getStringExtra(EXTRA_BUSINESS_TYPE) ?: ""
        currentType = type
        lateinit var fragment: BaseFragment
        when (type) {
            TYPE_SCAN_VIN -> {
                fragment = VinScanFragment.newInstance(businessType)
            }
            TYPE_DRIVE_LICENSE -> {
                fragment = VinCameraFragment()
            }
        }
        updateTabStyles(type)
        fragmentManager.beginTransaction().apply {
            replace(R.id.fl_container, fragment)
            // Commits even after the activity state has been saved, so this replacement may be
            // lost if the activity is restored.
            commitAllowingStateLoss()
        }
    }

    companion object {
        const val TYPE_SCAN_VIN = "scanVin"
        const val TYPE_DRIVE_LICENSE = "driveLicense"
        const val EXTRA_TYPE = "type"
        const val EXTRA_BUSINESS_TYPE = "bussiness_type"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vin_scan
    }
}
