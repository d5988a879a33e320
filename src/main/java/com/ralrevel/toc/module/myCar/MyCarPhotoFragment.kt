/*
 * A step screen that captures a driving-licence photo, has it recognized through LicenseOcrHelper
 * and hands the result to EditMyCarActivity. Tapping the photo area logs a tracking event and
 * starts the camera scan, and a successful recognition stores the info and forwards it. The text
 * link forwards whatever info is held, possibly null. Views are looked up through a per-id cache
 * that is cleared in onDestroyView.
 */
package com.ralrevel.toc.module.myCar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import analytics.Track
import com.privetor.activity.R
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import org.jetbrains.anko.sdk27.coroutines.onClick

class MyCarPhotoFragment : BaseFragment(), CarInfoStep {
    /**
     * Does nothing when the host is not an EditMyCarActivity; passes null when no photo has been
     * recognized yet.
     */
    private fun sendLicenseToActivity(){
        (activity as? EditMyCarActivity)?.showInputFragment(drivingLicenseInfo)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_car_driving_lisense, container, false)
    }

    override fun onFirstVisible() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(R.id.tv_2input) as TextView).onClick {
            sendLicenseToActivity()
        }

        (findCachedView(R.id.ll_photo) as LinearLayout).onClick {
            Track().
            addParam("来源","违章查询").
            logEvent("车架号统一识别页-拍行驶证")
            activity?.let {
                LicenseOcrHelper.startCameraScan(it, object : LicenseOcrHelper.LicenseOcrCallback {
                    override fun start() {
                        this@MyCarPhotoFragment.showLoading("正在识别，请稍候...")
                    }

                    // Stored before forwarding so that a later validate finds it set.
                    override fun onSuccess(info: DrvingLicenseInfo) {
                        drivingLicenseInfo = info
                        sendLicenseToActivity()
                        this@MyCarPhotoFragment.hideLoading()
                    }

                    override fun onError(msg: String, filePath: String) {
                        this@MyCarPhotoFragment.hideLoading()
                        showToast("识别失败")
                    }
                })
            }
        }


    }
    private var drivingLicenseInfo: DrvingLicenseInfo? = null
    /**
     * Contributes no form fields; this step's result travels only through showInputFragment.
     */
    override fun getData(): HashMap<String, String>? {
        return null
    }

    /**
     * Always returns false: with no info it asks for a photo, otherwise it forwards the info to
     * the input step and prompts for the rest, so this step never completes validation on its own.
     */
    override fun validate(): Boolean {
        return if (drivingLicenseInfo == null) {
            showToast("请上传行驶证照片")
            false
        } else {
            sendLicenseToActivity()
            showToast("请输入其他信息")
            false
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Creates the map on first use and stores each lookup by id; a cached null is looked up again
     * next time. Returns null for an uncached id while no view exists. Clearing the cache in
     * onDestroyView keeps views of an old layout from being returned after the view is recreated.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(viewId)
            viewCache!![viewId] = view
        }
        return view
    }
}
