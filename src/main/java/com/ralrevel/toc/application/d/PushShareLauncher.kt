/*
 * Holds one PushSdk instance behind static calls. initUmeng builds it with PushListener as both
 * message and click handler and starts it at once. afterPrivacyGranted builds it only if none
 * exists yet, so a repeated consent does not create a second instance. onStartup, togglePush and
 * stopPushService forward to init, registerPush and clearPushTokens, and do nothing until an
 * instance exists.
 */
package com.ralrevel.toc.application.d

import android.app.Application
import android.content.Context
import app.push.PushSdk
import app.push.config2.PushSettings

/**
 * Starts push and share (Umeng and the vendor channels, through PushSdk) once the user has agreed
 * to the privacy policy, and hands the push token to IM after its login.
 */
object PushShareLauncher {
    /**
     * Null until initUmeng runs; the null-safe calls below rely on this to stay no-ops before
     * consent.
     */
    private var pushSdk: PushSdk? = null

    /** Builds and starts PushSdk; AppInitializer calls it after consent. */
    @JvmStatic
    fun initUmeng(app: Application) {
        val settings = PushSettings.PushSettingsBuilder().withMessageHandler(PushListener).withClickHandler(PushListener).build()
        pushSdk = PushSdk.SdkBuilder(app).setChannelConfig(settings).build().also { it.init() }
    }

    /** Called once consent is known: starts push if it has not started yet. */
    @JvmStatic
    fun afterPrivacyGranted(context: Context) {
        // The application context of an Android app is its Application object, so the cast matches
        // what initUmeng needs.
        if (pushSdk == null) initUmeng(context.applicationContext as Application)
    }

    /** Applies the start configuration again (at app start and after a logout). */
    @JvmStatic
    fun onStartup() {
        pushSdk?.init()
    }

    /** Submits the current vendor's push token to IM (after the IM login). */
    @JvmStatic
    fun togglePush() {
        pushSdk?.registerPush()
    }

    /** Drops the stored push tokens, so no push reaches a logged-out user. */
    @JvmStatic
    fun stopPushService() {
        pushSdk?.clearPushTokens()
    }
}
