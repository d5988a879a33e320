/*
 * Decides where to go after the splash screen, running as a Runnable against the host activity and
 * the intent that launched it. A launch marked "resumeApp" goes straight to a routed page, an
 * in-app web view or an outside viewer, tried in that order. Any other launch opens NaviActivity
 * and forwards the fragment, url and router values as extras. The host activity is finished
 * afterwards in every case.
 */
package com.ralrevel.toc.module.splash

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import app.extensions.isNotEmptyText

import app.route.Router
import app.route.UrlRouter
import app.route.goLoginChecked


import com.privetor.activity.NaviActivity
import com.privetor.activity.webview.AdWebviewActivity
import com.ralrevel.toc.module.temp.hasNeedLoginFlag

import org.jetbrains.anko.startActivity

internal class SplashRouter(val url: String?, val activity: Activity) : Runnable {

    override fun run() {
        val host = activity
        val intent = host.intent
        val from = intent.getStringExtra("from")
        val router = intent.getStringExtra("router")
        try {
            // A null or unrecognised "from" value falls into the else branch, so a plain cold
            // start lands on NaviActivity.
            when (from) {
                "resumeApp" -> when {
                    // The router extra wins over the url field; the url is only checked when
                    // router is not a web URL.
                    UrlRouter.isWebUrl(router) -> {
                        val uri = Router.from(host)
                            .path(router)
                        uri.goLoginChecked(hasNeedLoginFlag(router))
                    }

                    UrlRouter.isWebUrl(url) -> host.startActivity<AdWebviewActivity>("url" to url)//开启自定义浏览器
                    url.isNotEmptyText() -> try {
                        val data = Uri.parse(url)
                        val sysIntent = Intent(Intent.ACTION_VIEW, data)
                        // NEW_TASK is added because the URI is handed to another app; if no app
                        // can handle it, the exception is swallowed and nothing opens.
                        sysIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        host.startActivity(sysIntent)
                    } catch (ignored: ActivityNotFoundException) {
                    }
                }
                else -> {
                    val hIntent = Intent(host, NaviActivity::class.java)
                    val defFgId = intent.getStringExtra("fragment")
                    if (defFgId.isNotEmptyText()) {
                        //pass through default fragment id
                        hIntent.putExtra("fragment", defFgId)
                    }
                    if (url.isNotEmptyText()) {
                        //pass through url address to open
                        hIntent.putExtra("newADSwitchUri", url)
                    }
                    if (router.isNotEmptyText()) {
                        //pass through internal router
                        hIntent.putExtra("router", router)
                    }
                    host.startActivity(hIntent)
                }
            }
        } finally {
            // This sits in finally so the splash activity closes even if starting the next screen
            // throws.
            host.finish()
        }
    }
}
