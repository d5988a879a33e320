package com.ralrevel.toc.module.video

import android.view.View
import com.app.hubert.guide.core.Controller
import com.privetor.activity.R
import e.c.a.a.d.d_2
import org.jetbrains.anko.n1.a.p

/**
 * A stateless object, so one instance binds every guide view.
 */
object GuideViewBinder : d_2 {
    override fun a(view: View, controller: Controller) {
        view.findViewById<View>(R.id.iv_know).p { controller.l() }
    }
}
