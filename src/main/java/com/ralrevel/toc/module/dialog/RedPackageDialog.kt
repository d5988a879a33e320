/*
 * Shows a centred, dimmed red-packet dialog; tapping its content image reads the order id and
 * business type from the arguments, logs a tracking event and requests a red packet. A reply
 * carrying a package uuid leads to a storage permission request, and once it is granted the packet
 * is shared as a mini-program link built from that uuid. The failure paths in the request
 * callbacks show a toast and close the dialog.
 */
package com.ralrevel.toc.module.dialog

import android.Manifest
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.extensions.invisible

import app.extensions.toast

import app.network.ApiClient
import app.net.HttpClient

import app.net.HttpClient.HttpCallback

import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.util.AppUtils
import com.privetor.util.share.ShareUtils
import com.privetor.util.EventTracker
import com.branerio.permission.GrantedListener
import com.branerio.permission.PermissionRequest
import com.google.gson.JsonElement
import com.umeng.socialize.media.UMImage
import kotlinx.android.synthetic.main.dialog_red_package_layout.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class RedPackageDialog : BaseDialogFragment() {

  // true until the full-width layout has been applied in onResume
  var sizeApplied = true

  /**
   * Shows the loading hint, then sends a GET with the app's common parameters plus both
   * identifiers; the callback decides whether to share or close.
   */
  private fun requestRedPackage(orderId: String, businessType: String) {
    net_hint.showLoading()
    HttpClient.fromFragment(this)
        .setUrl("red_package_authorized/package")
        .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
        .addParam("order_id", orderId)
        .addParam("business_type", businessType)
        .get(object : HttpCallback<JsonObjectInfo<JsonElement>>() {

          override fun onFailed(s: String?) {
            toast(s)
            dismiss()
          }

          override fun onSuccess(obj: JsonObjectInfo<JsonElement>) {
            net_hint.invisible()
            // The hint is hidden for every reply first. Only a success status with an object
            // payload goes on; otherwise the server message is shown and the dialog closes.
            if (HttpClient.isSuccess(obj)) {
              val data = obj.data
              if (data.isJsonObject) {
                val json = data.asJsonObject
                val packageUuid = json.getAsJsonPrimitive("package_uuid")?.asString
                // A missing or blank package_uuid closes the dialog with no message.
                if (AppUtils.isBlank(packageUuid)) dismiss() else
                  PermissionRequest.with(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                      .request(object : GrantedListener {
                        override fun onGranted() {
                          // Falls back to a fixed title when share_title is absent or blank.
                          val shareTitle = json.getAsJsonPrimitive("share_title")?.asString
                              .let { if (AppUtils.isBlank(it)) "小蓝送您一个拼手气红包！" else it }
                          val shareIcon = ShareUtils.imageFromResource(activity, R.drawable.icon_pay_red_package)
                              .apply { compressStyle = UMImage.CompressStyle.QUALITY }
                          val shareUrl = DataLoader.getAggrementURL()
                          // The uuid goes into the mini-program path, e.g. uuid abc gives
                          // pages/redpacket/redpacket-draw?package_uuid=abc; the dialog closes
                          // right after the share call.
                          ShareUtils.shareMiniProgram(activity, shareUrl, shareTitle, shareIcon, "pages/redpacket/redpacket-draw?package_uuid=$packageUuid", "YOUR_MINI_PROGRAM_ID")
                          dismiss()
                        }
                      })
              } else {
                toast(obj.msg)
                dismiss()
              }
            } else {
              toast(obj.msg)
              dismiss()
            }
          }
        })
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    applyTransparentWindow()
    dialog!!.window!!.apply {
      attributes.apply {
        dimAmount = 0.6f
        gravity = Gravity.CENTER
      }
    }
    // Inflated with a null parent, so the root's own layout params are ignored; the window size is
    // set in onResume instead.
    return inflater.inflate(R.layout.dialog_red_package_layout, null)
  }

  override fun onResume() {
    super.onResume()
    // The flag limits the full-width, content-height layout to the first resume.
    if (sizeApplied) {
      dialog!!.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      sizeApplied = false
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    iv_close.onClick {
      dismiss()
    }
    iv_content.onClick {
      // If either argument is missing, the tap does nothing.
      val oId = arguments?.getString("order_id", null) ?: return@onClick
      val bType = arguments?.getString("business_type", null) ?: return@onClick
      // Only types 3 and 6 are tracked, each with its own source label; other types still go on to
      // the request.
      when (bType) {
        "3" -> EventTracker.trackSimpleEvent("点击发红包", "来源", "维修记录")
        "6" -> EventTracker.trackSimpleEvent("点击发红包", "来源", "出险记录")
      }
      requestRedPackage(oId, bType)
    }
  }

}
