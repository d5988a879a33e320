/*
 * Collects a phone number in a centred, dimmed dialog and posts a sell-car request built from the
 * SellCarInfo in the arguments. The phone field is prefilled from the current user name, and
 * submit checks the trimmed number before posting. Every reply, success or failure, shows a toast
 * and closes the dialog.
 */
package com.ralrevel.toc.module.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.extensions.toast

import app.network.ApiClient
import app.net.HttpClient

import app.net.HttpClient.HttpCallback

import com.privetor.activity.R
import com.privetor.data.SellCarInfo
import com.privetor.data.sellcar.SellCarBean
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.CurrentUser
import kotlinx.android.synthetic.main.layout_sell_car_dialog.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class SellCarDialogFragment : BaseDialogFragment() {

  // true until the full-width layout has been applied in onResume
  var sizeApplied = true

  private fun submitSellCar(sellCarInfo: SellCarInfo, phone: String) {
    HttpClient.fromContext(dialog!!.context)
        .addParam("city", sellCarInfo.cityId.toString())
        .addParam("prov_id", sellCarInfo.provId.toString())
        .addParam("contact_tel", phone)
        .addParam("brand", sellCarInfo.brandId.toString())
        .addParam("series", sellCarInfo.seriesId.toString())
        .addParam("source", "che300_app_eval")
        .addParam("sell_channels", sellCarInfo.serverName)
        .addParam("reg_date", "${sellCarInfo.regDate.substring(0, 4)}" + "-" + "01")
        .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
        .setUrl("sale_car/add")
        .post(object : HttpCallback<SellCarBean>() {
          override fun onSuccess(obj: SellCarBean?) {
            // A null body or false status counts as failure; a true status with the repeat flag
            // reports a duplicate, and only a fresh submission is tracked as a publish event.
            obj?.let {
              if (it.isStatus) {
                if (it.isIs_repeat_submit) toast("该记录已经提交过了")
                else {
                  EventTracker.getInstance().trackPublishSell("爱车估值报告卖车弹框")
                  toast("提交成功")
                }
              } else toast("提交失败")
            } ?: toast("提交失败")
            dismiss()
          }

          override fun onFailed(message: String?) {
            // The base handling runs first, then a fixed network-error toast is shown and the
            // dialog closes.
            super.onFailed(message)
            toast("网络开小差了，请检查网络！")
            dismiss()
          }
        })
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val window = dialog!!.window!!
    // No title bar and a transparent background, so only the inflated layout is visible.
    dialog!!.requestWindowFeature((Window.FEATURE_NO_TITLE))
    window.setBackgroundDrawableResource(android.R.color.transparent)
    window.attributes.apply {
      dimAmount = 0.6f
      gravity = Gravity.CENTER
    }
    // Elevation exists only from Lollipop; setting it to zero removes the window shadow.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      window.decorView.elevation = 0f
    }
    return inflater.inflate(R.layout.layout_sell_car_dialog, container, false)
  }

  override fun onResume() {
    super.onResume()
    if (sizeApplied) {
      dialog!!.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      sizeApplied = false
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    iv_close.onClick {
      dismiss()
    }

    // The prefill happens only when the user name is non-empty.
    CurrentUser.userName.run {
      if (length > 0) et_phone.setText(this)
    }

    (arguments?.getSerializable("dialog_info") as SellCarInfo?)?.let { info ->
      tv_submit.onClick {
        // Submit is wired only when dialog_info holds a SellCarInfo. The empty check uses the raw
        // text, while the format check and the post use the trimmed value.
        if (et_phone.text.isEmpty()) {
          toast("请输入手机号码")
          return@onClick
        } else {
          if (AppUtils.isMobilePhone(et_phone.text.toString().trim()).not()) {
            toast("请输入正确的手机号码")
            return@onClick
          }
        }
        submitSellCar(info, et_phone.text.toString().trim())
      }
    }
  }

}
