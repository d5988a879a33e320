/*
 * Wires a guide overlay's inflated layout so that tapping its iv_know view removes the guide
 * through the supplied controller.
 */
package com.ralrevel.toc.module.video

import android.view.View
import com.app.hubert.guide.core.Controller
import com.privetor.activity.R
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import org.jetbrains.anko.sdk27.coroutines.onClick

object GuideViewBinder : OnLayoutInflatedListener {
    override fun onLayoutInflated(view: View, controller: Controller) {
        view.findViewById<View>(R.id.iv_know).onClick { controller.remove() }
    }
}
