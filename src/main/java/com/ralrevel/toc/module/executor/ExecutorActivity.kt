/*
 * Lets the user enter a name and ID number by hand or from photo recognition, checks them, and
 * after login posts an order that is then paid for on a separate payment screen. initData assigns
 * loadingDialog before wiring the views, because the recognition helper and submitOrder both use
 * it. The header image view serves both as the banner and as the error-photo preview held in
 * vinErrorPicPreview. A one-time agreement dialog is gated by a boolean preference. When the
 * payment screen returns a result, the order list opens.
 */
package com.ralrevel.toc.module.executor

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics.Track
import app.extensions.add as addToActivity

import app.extensions.getBooleanPref

import app.extensions.putBooleanPref

import app.extensions.choose

import app.extensions.isEmptyText

import app.extensions.loadImage

import app.extensions.setVisible

import app.extensions.toast

import app.route.Router
import app.route.goLoginCheckedWith

import app.ui.misc.LinkSpan
import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.JsonUtil
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.IdentifyHelper
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.VinErrorPicPreview
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject
import com.branerio.result.QQResult
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ExecutorActivity : NewBaseActivity() {

    /**
     * Lazy, so findViewById runs only after the layout is set. The view it wraps is the same
     * iv_head that loadBanner fills with the banner image.
     */
    private val vinErrorPicPreview: VinErrorPicPreview by lazy {
        VinErrorPicPreview(findViewById<ImageView>(R.id.iv_head))
    }

    /**
     * Preference key that showAgreementDialog sets to true once the user agrees, so later launches
     * skip the dialog.
     */
    private val confirmKey = "executor_has_confirm"

    /**
     * Built from the server URL on first use and shared by the inline agreement links and the
     * dialog contents.
     */
    private val agreeUrl: String by lazy {
        "${DataLoader.getServerURL()}/h5pages/H5pages/executorAgreementToC"
    }
    private val rightUrl: String by lazy {
        "${DataLoader.getServerURL()}/h5pages/H5pages/cappOperatorAuthorize"
    }

    /**
     * Binds the clear buttons before prefilling from the "id_no" and "name" extras, so each
     * button's visibility already matches the prefilled text.
     */
    private fun initFormFields() {
        val identityEt = findViewById<EditText>(R.id.et_identity)
        val identityDel = findViewById<ImageView>(R.id.identity_del)
        bindClearButton(identityEt, identityDel)

        val nameEt = findViewById<EditText>(R.id.et_name)
        val nameDel = findViewById<ImageView>(R.id.name_del)
        bindClearButton(nameEt, nameDel)

        findViewById<EditText>(R.id.et_identity).setText(intent.getStringExtra("id_no"))
        findViewById<EditText>(R.id.et_name).setText(intent.getStringExtra("name"))

        findViewById<ImageView>(R.id.iv_identity).onClick {
            Track()
                .addParam("来源", "失信被执行人")
                .logEvent("点击拍照身份证")
            findViewById<ScanTipsView>(R.id.scan_tips).show()
            // On success the recognized row fills both fields and hides any error preview. On
            // failure the captured photo is shown in the header only when a file was produced.
            IdentifyHelper.identifyCarLoan(this@ExecutorActivity, loadingDialog, { row ->
                toast("智能识别成功")
                findViewById<EditText>(R.id.et_identity).setText(row.getId_no())
                findViewById<EditText>(R.id.et_name).setText(row.getName())
                vinErrorPicPreview.dismiss()
            }, { photoFile ->
                toast("智能识别失败，请核对补充输入")
                photoFile?.let {
                    vinErrorPicPreview.showPic(it.absolutePath)
                }
            })
        }
    }

    /**
     * 给输入框绑定清空按钮显示逻辑，点击清空输入内容
     */
    private fun bindClearButton(editText: EditText, clearButton: ImageView) {
        // Runs after every change, including programmatic setText from extras or recognition. The
        // clear icon is shown exactly while the field is non-empty.
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                clearButton.setVisible(!s.isNullOrEmpty())
            }
        })
        clearButton.onClick { editText.setText("") }
    }

    private fun setupViews() {
        findViewById<ImageButton>(R.id.icon1).onClick { finish() }
        // Opening the order list requires login first; LoginHelper runs the lambda only when login
        // goes through.
        findViewById<TextView>(R.id.right).onClick {
            LoginHelper.loginWith(this@ExecutorActivity) { openOrderList() }
        }

        initFormFields()

        StyledTextBuilder()
            .appendText("使用本服务表明您已同意")
            .appendSpan("《用户协议》", LinkSpan(this, agreeUrl))
            .appendSpan("《授权协议》", LinkSpan(this, rightUrl))
            .applyToWithLinks(findViewById<TextView>(R.id.tv_agreement))

        // Tapping anywhere in the row toggles the checkbox, not only the box itself.
        findViewById<LinearLayout>(R.id.lin_check).onClick {
            findViewById<CheckBox>(R.id.checkbox).isChecked =
                !findViewById<CheckBox>(R.id.checkbox).isChecked
        }

        findViewById<TextView>(R.id.tv_example).onClick {
            startActivity<SimpleWebViewActivity>("url" to "${DataLoader.getServerURL()}/h5pages/H5pages/executorReportToC?report_type=sample")
        }

        findViewById<TextView>(R.id.tv_submit).onClick {
            val identity = findViewById<EditText>(R.id.et_identity).text.toString()
            // Checks run in order and stop at the first failure. For example, an empty ID shows
            // only the first toast, and the name is checked only once the ID passes
            // AppUtils.isValidIdCard.
            when {
                identity.isEmpty() -> toast("请输入身份证号")
                !AppUtils.isValidIdCard(identity) -> toast("请输入正确的身份证号")
                findViewById<EditText>(R.id.et_name).text.isNullOrEmpty() -> toast("请输入姓名")
                !findViewById<CheckBox>(R.id.checkbox).isChecked -> toast("您需要先同意并勾选用户协议与授权协议")
                else -> {
                    // Tracking and submission both wait until login succeeds.
                    LoginHelper.loginWith(this@ExecutorActivity) {
                        Track()
                            .addParam("来源", "开始查询")
                            .logEvent("失信被执行人开始查询")
                        submitOrder()
                    }
                }
            }
        }
    }

    private fun openOrderList() {
        // "22" is the same type code that submitOrder passes to the payment screen.
        startActivity<MyOrderActivity>("flag" to "22")
    }

    private fun loadBanner() {
        // Only the first entry of the "dishonest_top" position is used. The image loads even when
        // the link is empty, but then no click handler is attached.
        BannerLoader.loadBanners(this, hashMapOf("position" to "dishonest_top"), { info ->
            val ad = info.getDishonest_top()
            if (ad.isNullOrEmpty()) return@loadBanners
            val banner = ad[0]
            val imageView = findViewById<ImageView>(R.id.iv_head)
            imageView.loadImage(banner.getImage_url())
            if (banner.getLink().isEmptyText()) return@loadBanners
            imageView.onClick {
                banner.event?.oneZhugeTrack()
                Router.from(this@ExecutorActivity).withUrl(banner.getLink())
                    .goLoginCheckedWith(
                        banner.getNeed_login() == 1,
                        (banner.event?.value == null).choose(null, banner.event?.value)
                    )
            }
        })
    }

    /**
     * 提交失信查询订单。
     */
    private fun submitOrder() {
        val tv_submit = findViewById<TextView>(R.id.tv_submit)
        // Blocks repeat taps while the request is pending; both onSuccess and onFailed turn
        // clicking back on.
        tv_submit.isClickable = false
        loadingDialog.showDialog()

        HttpClient.fromContext(this)
            .addParam("name", findViewById<EditText>(R.id.et_name).text.toString())
            .addParam("id_no", findViewById<EditText>(R.id.et_identity).text.toString())
            .addParams(ApiClient.defaultParams())
            .setUrl("dishonest/create_order")
            .post(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onSuccess(t: JsonObject?) {
                    loadingDialog.dismissDialog()
                    tv_submit.isClickable = true

                    val jsonObject = BaseModel(t.toString())
                    // Code -2 is checked before status, so its message appears in a single-button
                    // dialog instead of a toast.
                    if (jsonObject.code == -2) {
                        DialogBuilder(this@ExecutorActivity)
                            .setMessage(jsonObject.msg)
                            .hideCancel()
                            .setSureText("我知道了")
                            .create()
                            .show()
                        return
                    }

                    if (!jsonObject.status) {
                        toast(jsonObject.msg)
                        return
                    }

                    val data = jsonObject.data
                    // Starts the payment screen with the order_id and price from the response
                    // data. The subscribe callback opens the order list once a result arrives, and
                    // the subscription is registered with this activity.
                    QQResult.with(this@ExecutorActivity)
                        .startWithPairs(
                            Intent(this@ExecutorActivity, CommonPayActivity::class.java),
                            "orderId" to JsonUtil.getString(data, "order_id"),
                            "price" to JsonUtil.getString(data, "price"),
                            "type" to "22"
                        )
                        .subscribe {
                            openOrderList()
                        }
                        .addToActivity(this@ExecutorActivity)
                    // Once the order is created and payment launched, any error photo in the
                    // header is scheduled to go away.
                    vinErrorPicPreview.scheduleDismiss()
                }

                // Any server message is ignored; the user always sees the same
                // network-disconnected toast.
                override fun onFailed(msg: String?) {
                    tv_submit.isClickable = true
                    toast("似乎已经断开网络连接")
                    loadingDialog.dismissDialog()
                }
            })
    }

    private fun showAgreementDialog() {
        // Returns at once if the user agreed before.
        if (getBooleanPref(confirmKey, false)) return
        val dialog = VinAgreeDialogFragment()
        val args = Bundle()
        val contents = HashMap<String, String>()
        contents["《用户协议》"] = agreeUrl
        contents["《授权协议》"] = rightUrl
        args.putSerializable("content", contents)
        dialog.arguments = args
        dialog.show(supportFragmentManager, "EXECUTOR_DIALOG")
        dialog.setListener(object : VinAgreeDialogFragment.AgreementListener {
            // Disagreeing closes the screen; agreeing stores the flag. If the callback reports
            // neither, nothing is saved, so the dialog appears again next launch.
            override fun onAgreementResult(agree: Boolean, disagree: Boolean) {
                if (disagree) {
                    this@ExecutorActivity.finish()
                } else if (agree) {
                    this@ExecutorActivity.putBooleanPref(confirmKey, true)
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_executor

    /**
     * The agreement dialog is shown last, over views that are already set up.
     */
    override fun initData() {
        loadingDialog = LoadingDialog(this)
        findViewById<ScanTipsView>(R.id.scan_tips).setup(this, "拍摄身份证智能识别")
        findViewById<TextView>(R.id.tv_title).text = "失信被执行人"
        findViewById<TextView>(R.id.right).text = "查询记录"
        setupViews()
        showAgreementDialog()
    }

    /**
     * Banner loading starts here, after initData has set up the views.
     */
    override fun initListeners() {
        loadBanner()
    }
}
