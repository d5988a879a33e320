package com.branerio.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity

object QQResult {

    /**
     * FragmentActivity is checked first because it is also an Activity and needs the support
     * fragment manager.
     */
    fun with(context: Context): ActivityResultBuilder {
        val builder = ActivityResultBuilder()
        if (context is FragmentActivity) {
            builder.bindSupportActivity(context)
        } else {
            // Any context that is not an Activity throws ClassCastException here.
            builder.bindActivity(context as Activity)
        }
        return builder
    }

    /** A builder whose start() opens cls; the extras put on it go with that intent. */
    fun newBuilder(context: Context?, cls: Class<out Activity>): ActivityResultBuilder =
            with(context!!).apply { intent = Intent(context, cls) }

}
