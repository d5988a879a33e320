package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Intent
import app.extensions.addToActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.c_2
import com.branerio.permission.GrantedListener
import com.branerio.result.RxActivityResult
import k.s.b_2

/**
 * Runs once storage permissions are granted. It opens the Matisse picker and reports the first
 * picked item, or null.
 */
internal class AlbumPermissionCallback(private val activity: Activity, private val type: String, private val function: (String?) -> Unit) : GrantedListener {
    override fun onGranted() {
        val video = DataLoader.getOnlineInfo().videoSell
        // The duration falls back to 20 when the online config has no videoSell. The default
        // builder restricts the picker to a single media type.
        var intent = Matisse.from(activity).a(c_2.m()).w(R.style.EditUserInfoStyle).i(ImageLoaderEngine()).j(video?.duration ?: 20).o(5).thumbnailScale(.85f).showSingleMediaType(true).g()
        // BOTH_TYPE replaces the intent with one built without the theme and single-type
        // restriction.
        if (type == VideoSellPicker.BOTH_TYPE) {
            val builder = Matisse.from(activity)
                .a(c_2.g()).i(ImageLoaderEngine()).j(video?.duration ?: 20).o(5).thumbnailScale(.85f)
            intent = builder.g()
        }
        RxActivityResult.with(activity).startForResult(intent).s5(b_2<Intent> {
            val list = Matisse.h(it)
            if (list == null) {
                function(null)
            } else {
                function(list[0])
            }
        }, ErrorLogger).addToActivity(activity)
    }

    /**
     * Failures are only printed; the caller's function is not called on error.
     */
    object ErrorLogger : b_2<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }
}
