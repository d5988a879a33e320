/*
 * Checks a version endpoint for a newer app release and shows an update dialog when one is offered
 * with an http download address. checkUpdate posts params to url, builds an UpdateInfo from the
 * response data, and passes it to handleUpdateInfo, which chooses between the dialog and
 * errorListener. Every path that ends without a dialog, including network and JSON failures and
 * dismissal, calls onError.
 */
package com.ralrevel.update

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.privetor.data.DataLoader
import com.privetor.retrofit.RetrofitManager
import com.ralrevel.update.model.ApiResponse
import com.ralrevel.update.model.Constants
import com.ralrevel.update.model.UpdateInfo
import com.ralrevel.update.ui.UpdateDialogFragment
import org.json.JSONException
import org.json.JSONObject

/**
 * app更新版本参数
 *
 * @param headBgRes    弹窗的封面资源id,
 * @param url          检测更新的接口地址
 * @param params       请求检测更新时的参数
 */
class UpdateManager(
        val mContext: Activity,
        val headBgRes: Int = R.drawable.sdk_update_bg_head_orange,
        val url: String = DataLoader.host("https://open.update.example/api/app/version"),
        val params: Map<String, String>,
        val errorListener: ErrorCallback? = null,
        // 检查更新时是否可以取消更新
        val isCancelable: Boolean = true
) {

    /**
     * Called for every outcome other than a shown dialog; an empty message also stands for an
     * up-to-date app.
     */
    interface ErrorCallback {
        fun onError(errorMsg: String)
    }

    /**
     * 取消下载任务
     */
    fun cancelDownload() {
        // A downloadId of -1 means no download is recorded, so remove is skipped.
        if (Constants.TimeHolder.downloadId != -1L) {
            val dm = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            dm.remove(Constants.TimeHolder.downloadId)
        }
    }

    /**
     * 检测新版本
     */
    fun checkUpdate() {
        RetrofitManager.CallProvider(url)
                .params(params)
                .success({ body ->
                    val response = ApiResponse(body ?: "")
                    if (response.success) {
                        try {
                            // optString and optInt return defaults for missing keys, so a missing
                            // update_status becomes 0 and counts as no update.
                            val json = JSONObject(response.data)
                            val info = UpdateInfo(json.optString("title"),
                                    json.optString("desc"),
                                    json.optString("app_type"),
                                    json.optString("update_url"),
                                    json.optString("version"),
                                    json.optInt("update_status"),
                                    json.optString("apk_size"),
                                    json.optString("apk_name"))
                            handleUpdateInfo(info)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            errorListener?.onError("")
                        }

                    } else {
                        errorListener?.onError("")
                    }
                })
                .fail { _, _, ex ->
                    ex.printStackTrace()
                    errorListener?.onError("")
                }
                .request()
    }

    /**
     * 解析更新信息
     */
    private fun handleUpdateInfo(updateInfo: UpdateInfo?) {
        if (null == updateInfo) {
            errorListener?.onError("")
            return
        }
        var code = updateInfo.updateStatusText
        when {
            // For example, update_status 1 with an update_url starting with http shows the dialog,
            // while 0 or a negative value reports an empty error.
            code > 0 // 更新状态大于0，表示有更新，显示更新提示
            -> when {
                // Any other prefix, such as ftp or an empty string, is rejected; https passes
                // because it starts with http.
                updateInfo.updateUrlText.startsWith("http") ->
                    showUpdateDialog(mContext, updateInfo)
                else -> errorListener?.onError("下载地址不合法")
            }
            else -> errorListener?.onError("") // 更新状态==0，表示已是最新版本，无需提示
        }
    }


    /**
     * 弹出软件升级提示的dialog
     *
     * @param updateInfo 软件更新信息
     */
    private fun showUpdateDialog(mActivity: Activity, updateInfo: UpdateInfo?) {
        // A finishing activity cannot host the dialog, so it returns without showing it or calling
        // the listener.
        if (mActivity.isFinishing || updateInfo == null) return
        val dialog = UpdateDialogFragment.newInstance(updateInfo, headBgRes, isCancelable)
        dialog.apply {
            setCallback(object : UpdateDialogFragment.Callback {
                override fun onDismiss() {
                    dialog.dismiss()
                    errorListener?.onError("")
                }
            })
            // The cast requires mContext to be a FragmentActivity; any other Activity throws
            // ClassCastException here.
            show((mActivity as FragmentActivity).supportFragmentManager, "UpdateDialogFragment")
        }
    }
}
