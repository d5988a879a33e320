/*
 * Decides at startup whether the user must accept the privacy policy again and, if so, shows a
 * blocking dialog before going on. The remote policy version from DataLoader's online info is
 * compared with the version stored in preferences. The callback runs at once when consent is
 * already recorded or not required; otherwise it runs only after the user taps agree, which also
 * stores the current version.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.extensions.PrefUtil
import app.ui.misc.LinkSpan
import com.privetor.data.DataLoader
import com.privetor.util.DialogBuilder
import com.privetor.util.UiUtils
import com.ralrevel.toc.module.index.agreed

object PrivacyPolicyHelper {

    const val PRIVACY_AGREEMENT_VERSION_KEY = "privacyAgreementVersion"

    /**
     * 检查隐私政策版本，如果需要重新同意则弹窗
     */
    @JvmStatic
    fun checkPrivacyAgreement(activity: Activity?, callBack: () -> Unit) {
        // When agreed is already true, the current remote version is stored so that later checks
        // pass the version comparison.
        if (agreed) {
            saveAgreementVersion(activity)
            callBack()
            return
        }

        val jsonObject = DataLoader.getOnlineInfo()
        val policyVersion = jsonObject.privacyAgreementVersion
        // A non-positive remote version means no policy version is tracked, so no dialog is shown.
        if (policyVersion <= 0) {
            callBack()
            return
        }

        val localVersion = activity?.let { PrefUtil.getLong(it, PRIVACY_AGREEMENT_VERSION_KEY) } ?: 0L
        // For example, a stored 3 against a remote 5 shows the dialog, while a stored 5 passes; a
        // missing activity or an unset preference reads as 0 and always leads to the dialog.
        if (localVersion > 0 && localVersion >= policyVersion) {
            callBack()
            return
        }

        showPrivacyDialog(activity, callBack)
    }

    /**
     * 记录隐私协议版本号
     */
    private fun saveAgreementVersion(context: Context?) {
        val jsonObject = DataLoader.getOnlineInfo()
        val policyVersion = jsonObject.privacyAgreementVersion
        if (policyVersion > 0) {
            context?.let { PrefUtil.putLong(it, PRIVACY_AGREEMENT_VERSION_KEY, policyVersion) }
        }
    }

    private fun showPrivacyDialog(activity: Activity?, function: () -> Unit) {
        val msg = TextView(activity)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                UiUtils.dipToPx(activity, 20f),
                UiUtils.dipToPx(activity, 16f),
                UiUtils.dipToPx(activity, 20f),
                UiUtils.dipToPx(activity, 20f)
            )
        }
        msg.setTextColor(Color.parseColor("#666666"))
        msg.textSize = 14f
        msg.layoutParams = layoutParams

        fillPrivacyMessage(activity, msg, false)

        // The dialog has no cancel button and cannot be dismissed, so the callback can only be
        // reached through the agree button.
        DialogBuilder(activity)
            .setTitle("隐私政策")
            .setContentView(msg)
            .hideCancel()
            .setSureText("同意")
            .setCancelable(false)
            .setSureListener(PrivacyLinkClickListener(activity, function))
            .create()
            .show()
    }

    /**
     * 隐私政策弹窗中“同意”按钮的点击监听
     */
    private class PrivacyLinkClickListener(
        private val activity: Activity?,
        private val function: () -> Unit
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The version is saved before the callback runs, so a restart after agreeing does not
            // prompt again.
            saveAgreementVersion(activity)
            function()
        }
    }

    /**
     * 构建隐私政策弹框文本
     */
    fun fillPrivacyMessage(activity: Activity?, msg: TextView, includeUserAgreement: Boolean = true) {
        StyledTextBuilder()
            .appendText("感谢您使用示例个人版APP！我们非常重视您的个人信息和隐私保护。根据最新法律法规要求，我们更新了隐私政策，以向您说明我们在收集和使用您相关个人信息时的处理规则。\n\n请您仔细阅读并确认")
            .appendSpan("《隐私政策》", LinkSpan(activity, "${DataLoader.getServerURL()}/h5pages/H5pages/cappPrivacyPolicy"))
            .apply {
                // The startup dialog passes false and so links only the privacy policy, while
                // other callers get both links by default.
                if (includeUserAgreement) {
                    appendSpan("、《示例用户使用协议》", LinkSpan(activity, "${DataLoader.getServerURL()}/h5pages/H5pages/cappUserAgreement"))
                }
            }
            .appendText("(特别是加粗或下划线标注的内容)，如您同意该政策内容，请点击“同意”按钮，开始使用我们的产品和服务，我们将严格按照协议内容使用和保护您的个人信息，为您提供更好的服务。")
            .applyToWithLinks(msg)
    }

}
