/*
 * Shows a single privacy-consent page. Declining opens a one-button dialog saying consent is
 * required and leaves the user on the page. Agreeing sets the file-level agreed flag, runs
 * first-launch setup once, returns RESULT_OK and finishes. The description text carries two
 * tappable links to the service agreement and the privacy policy.
 */
package com.ralrevel.toc.module.index

import android.app.Activity
import android.widget.TextView

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.util.DialogBuilder
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.AppInitializer
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.module.login.FlashLoginActivity

import app.ui.misc.LinkSpan

class OnePageIndexActivity : NewBaseActivity() {
    override fun initData() {
        // Declining only informs the user; nothing is recorded and the page stays open.
        findViewById<TextView>(R.id.tv_no_agree).setOnClickListener {
            DialogBuilder(this@OnePageIndexActivity)
                .hideCancel()
                .setMessage("您需要阅读并同意《隐私政策》、《驾途平台服务协议》方可使用本软件")
                .setSureText("我知道了")
                .create()
                .show()
        }
        findViewById<TextView>(R.id.tv_go_main).setOnClickListener {
            // Consent is recorded in the shared agreed flag before first-launch setup runs.
            agreed = true
            if (AppPrefs.isAppFirstIn()) {
                AppInitializer.init()
                // The login attempt gets the application instance, whereas the guide's welcome
                // page passes its activity.
                FlashLoginActivity.tryOneKeyLogin(Car300Application.instance)
                AppPrefs.clearAppFirstIn()
            }
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Both link targets are built from DataLoader.getServerURL(), so they follow whichever
        // server is configured; applyToWithLinks makes the spans in tv_desc clickable.
        StyledTextBuilder()
            .appendText("欢迎您使用驾途！本软件是由蓝湾软件工作室（以下简称“我们”）研发和运营的汽车交易信息相关服务平台，我们将通过《驾途平台服务协议》和《隐私政策》帮助您了解我们收集、使用、储存和共享个人信息的情况，以及您所享有的相关权利。\n\n")
            .appendText("1.为了向您提供车辆估值、车型判定等服务，我们需要基于场景收集您的设备信息等个人信息。\n")
            .appendText("2.您可以根据使用场景管理您的授权，也可以对上述个人信息进行访问、更正、删除以及注销账户。\n")
            .appendText("3.我们会采用先进的安全技术保护好您的个人信息。\n \n")
            .appendText("您可以通过阅读")
            .appendSpan("《驾途平台服务协议》", LinkSpan(this, "${DataLoader.getServerURL()}/h5pages/H5pages/cappUserAgreement", "驾途平台服务协议"))
            .appendText("和")
            .appendSpan("《隐私政策》", LinkSpan(this, "${DataLoader.getServerURL()}/h5pages/H5pages/cappPrivacyPolicy"))
            .appendText("了解详细信息。如您同意，请点击“同意”开始接受我们的服务。")
            .applyToWithLinks(findViewById(R.id.tv_desc))
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_one_page_index
    }
}
