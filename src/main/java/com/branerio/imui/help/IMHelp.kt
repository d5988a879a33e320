/*
 * Process-wide holder for the chat screens. init stores the app context together with the builder,
 * the recorder and the image loader, and the setters store the signed-in user's identity. Call
 * init before getAppContext. Every setter simply replaces the previous value.
 */
package com.branerio.imui.help

import android.content.Context
import com.branerio.imlib.TIMMsgBuilder
import com.branerio.imlib.TIMViewFactory
import com.branerio.imlib.audio.TIMAudioRecorder
import com.branerio.imui.interfaces.ImImageDisplayer

/**
 * Set up once at start by ImHelper: holds the context, the message builder, the image loader and
 * the recorder the chat screens use, and the signed-in IM user's identifier, nick name and face.
 */
object IMHelp {
    private var appContext: Context? = null
    /**
     * Starts as a default builder, so getMsgBuildPolicy works before init; init replaces it.
     */
    private var msgBuilder = TIMMsgBuilder()
    /**
     * Each call appends, so a factory added twice is held twice.
     */
    private val viewFactories = ArrayList<TIMViewFactory>()
    /**
     * Readable anywhere and replaced only through init; null before init.
     */
    var audioRecorder: TIMAudioRecorder? = null
        private set
    var imageDisplayer: ImImageDisplayer? = null
        private set
    private var identifier: String = ""
    private var nickName: String = ""
    private var faceUrl: String = ""

    fun init(context: Context, recorder: TIMAudioRecorder, builder: TIMMsgBuilder, displayer: ImImageDisplayer) {
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held by this long-lived object.
        appContext = context.applicationContext
        audioRecorder = recorder
        msgBuilder = builder
        imageDisplayer = displayer
    }

    fun addImViewFactory(factory: TIMViewFactory) {
        viewFactories.add(factory)
    }

    /**
     * error() throws IllegalStateException when init has not run yet.
     */
    fun getAppContext(): Context = appContext ?: error("IMHelp.init has not run")

    fun getMsgBuildPolicy(): TIMMsgBuilder = msgBuilder

    fun setIdentifier(identifier: String) {
        this.identifier = identifier
    }

    fun setNick_name(name: String) {
        nickName = name
    }

    fun setFace_url(url: String) {
        faceUrl = url
    }
}
