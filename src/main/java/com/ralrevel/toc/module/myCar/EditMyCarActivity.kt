/*
 * Runs a car-info editing screen around one fragment container. Launch data decides the first
 * step: license info that has data opens the input fragment with delete shown, and anything else
 * opens the photo fragment. Submit validates the current fragment, requires the agreement
 * checkbox, then waits for login before posting the fragment's data. A successful submit or delete
 * calls MyCarNavigator, posts MY_CAR_CHANGE on EventBus and finishes at once, while back and the
 * close icon ask for confirmation first.
 */
package com.ralrevel.toc.module.myCar

import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.event.Event
import app.extensions.hide
import app.extensions.show
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.ralrevel.toc.data.my_car.DrvingLicenseInfo
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.VinLicenseHelper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_edit_my_car.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class EditMyCarActivity : NoFragmentActivity() {
    /**
     * Back never finishes directly; it goes through the confirmation dialog in exitEdit(false).
     */
    override fun onBackPressed() {
        exitEdit(false)
    }

    /**
     * Assigned first in initViews, which onCreate calls, so submitChanges can rely on it.
     */
    private lateinit var loadingDialog: LoadingDialog
    private fun initViews() {
        loadingDialog = LoadingDialog(this)
        showInitialFragment()
        // coroutine-based click listeners
        icon1.onClick {
            exitEdit(false)
        }
        lin_check.onClick {
            // Tapping anywhere in the row flips the checkbox, so the whole row acts as the consent
            // control.
            checkbox.isChecked = !checkbox.isChecked
        }
        tv_agreement.onClick {
            AppUtils.openLink(
                DataLoader.getAggrementURL() + "/activity/mycar_agreement.html", this@EditMyCarActivity, "用户协议", false
            )
        }
        submit.onClick {
            checkConsentAndSubmit()
        }
        tv_del.onClick {
            DialogBuilder(this@EditMyCarActivity).setMessage("确定要删除此车辆吗？")
                .setCancelText("取消").setSureText("删除").setCancelable(false).setSureListener(View.OnClickListener {
                    deleteCar()
                }).setMessageGravity(Gravity.CENTER_HORIZONTAL).create().show()
        }

    }

    private fun checkConsentAndSubmit() {
        val editFragment = getEditFragment()
        // Validation only happens when the container holds a CarInfoStep; with any other fragment
        // it is skipped and submission goes on.
        if (editFragment != null && !editFragment.validate()) {
            return
        }
        if (!checkbox.isChecked) {
            showError("请同意《用户协议》")
            return
        }
        // The upload starts only if LoginHelper runs this block.
        LoginHelper.loginWith(this) {
            submitChanges()
        }
    }

    private fun submitChanges() {
        // Null when the container holds no CarInfoStep; the null value is still passed to
        // addParams.
        val data = getEditFragment()?.getData()
        loadingDialog.setMessage("提交中")
        loadingDialog.showDialog()
        // Disabled so repeated taps cannot send duplicate requests; both callbacks enable it
        // again.
        submit.isClickable = false
        HttpClient.fromContext(this)
            .addParams(data)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .url("util/user_authorized/edit_mycar")
            .execute(object : HttpClient.Callback<JsonObject>() {
                override fun onSuccess(obj: JsonObject?) {
                    loadingDialog.dismissDialog()
                    submit.isClickable = true
                    if (obj == null) {
                        showError("提交失败")
                        return
                    }
                    val baseModel = BaseModel(obj.toString())
                    // The reply is parsed again through BaseModel, and a false status shows the
                    // server's msg, or a fallback text when msg is null.
                    if (baseModel.status) {
                        EventTracker.trackSimpleEvent("我的爱车编辑页点提交", "操作", "点击提交按钮")
                        showError("提交成功")
                        MyCarNavigator.openMyCar(this@EditMyCarActivity)
                        EventBus.getDefault().post(Event.EventType.MY_CAR_CHANGE)
                        // Passing true finishes without the discard dialog, since the changes are
                        // already saved.
                        exitEdit(true)
                    } else {
                        showError(baseModel.msg ?: "提交失败")
                    }
                }

                override fun onFailed(msg: String?) {
                    loadingDialog.dismissDialog()
                    submit.isClickable = true
                    showError("提交失败")
                }
            })


    }

    private fun deleteCar() {
        showToast("删除中...")
        HttpClient.fromContext(this)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .url("util/user_authorized/delete_mycar")
            .execute(object : HttpClient.Callback<JsonObjectInfo<JsonElement>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonElement>?) {
                    hideLoading()
                    // The server message is shown whether or not the delete succeeded.
                    showError(info?.msg)
                    if (HttpClient.isSuccess(info)) {
                        EventTracker.trackSimpleEvent("删除我的爱车", "来源", "我的爱车编辑页")
                        // On success the edit screen is opened again with null license info, so no
                        // existing car is loaded.
                        MyCarNavigator.openEditMyCar(this@EditMyCarActivity, null)
                        EventBus.getDefault().post(Event.EventType.MY_CAR_CHANGE)
                        exitEdit(true)
                    }
                }

                override fun onFailed(msg: String?) {
                    hideLoading()
                    showError(msg)
                }
            })
    }

    /**
     * With closeRoot true the activity finishes at once; with false it finishes only if the user
     * confirms the dialog.
     */
    fun exitEdit(closeRoot: Boolean) {
        if (closeRoot) {
            super.finish()
        } else {
            DialogBuilder(this).setMessage("退出后将不保存已修改的信息。").setTitle("确定退出编辑吗？").setCancelable(false)
                .setSureListener(View.OnClickListener {
                    super.finish()
                }).create().show()
        }
    }

    /**
     * Public so other code can move from the photo step to manual input. The info is stored under
     * "licenseInfo", the same key showInitialFragment reads, and the new fragment replaces
     * whatever is in fl_container.
     */
    fun showInputFragment(info: DrvingLicenseInfo?) {
        val carInputFragment = MyCarInputFragment()
        val bundle = Bundle()
        bundle.putParcelable("licenseInfo", info)
        carInputFragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, carInputFragment).commit()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_my_car)
        initViews()
        // Runs on every creation, after the views and first fragment are set up.
        VinLicenseHelper.clearVinData()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun getEditFragment(): CarInfoStep? {
        // The safe cast returns null instead of throwing when the fragment is not a CarInfoStep.
        return supportFragmentManager.findFragmentById(R.id.fl_container) as? CarInfoStep
    }

    private fun showInitialFragment() {
        val info = intent.getParcelableExtra<DrvingLicenseInfo>("licenseInfo")
        // Both a non-null value and hasData() are needed; otherwise the photo step is shown and
        // the delete and layout_do_what views keep their layout visibility.
        if (info != null && info.hasData()) {
            tv_del.show()
            layout_do_what.hide()
            showInputFragment(info)
        } else {
            supportFragmentManager.beginTransaction().replace(R.id.fl_container, MyCarPhotoFragment()).commit()
        }
    }
}
