/*
 * Lets the user pick one media file from the device gallery and hands its path, or null, to the
 * given callback once storage permission is granted. onGranted builds a chooser intent, starts it
 * through QQResult, and maps the returned result to a single path. ErrorLogger handles errors from
 * that result stream by printing them.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Intent
import app.extensions.add as addToActivity

import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.ralrevel.matisse.Matisse
import com.ralrevel.matisse.MimeType
import com.branerio.permission.GrantedListener
import com.branerio.result.QQResult
import rx.functions.Action1
internal class AlbumPermissionCallback(private val activity: Activity, private val type: String, private val function: (String?) -> Unit) : GrantedListener {
    override fun onGranted() {
        val video = DataLoader.getOnlineInfo().videoSell
        // The default chooser shows only videos, with the app theme. The maximum duration comes
        // from the online videoSell info, or 20 when that is null, and the minimum is 5.
        var intent = Matisse.from(activity).choose(MimeType.ofVideo()).theme(R.style.EditUserInfoStyle).imageEngine(ImageLoaderEngine()).maxVideoDuration(video?.duration ?: 20).minVideoDuration(5).thumbnailScale(.85f).showSingleMediaType(true).createIntent()
        // For BOTH_TYPE the video-only intent is replaced by an all-media chooser. That chooser
        // has the same duration limits but no theme and no single-media-type flag.
        if (type == VideoSellPicker.BOTH_TYPE) {
            val builder = Matisse.from(activity)
                .choose(MimeType.ofAll()).imageEngine(ImageLoaderEngine()).maxVideoDuration(video?.duration ?: 20).minVideoDuration(5).thumbnailScale(.85f)
            intent = builder.createIntent()
        }
        // The subscription is added to the activity through the aliased extension, so its lifetime
        // is tied to that activity.
        QQResult.with(activity).startWithPairs(intent).subscribe(Action1<Intent> {
            val list = Matisse.obtainPathResult(it)
            // A null path list reports null. Otherwise only the first picked path is passed on.
            if (list == null) {
                function(null)
            } else {
                function(list[0])
            }
        }, ErrorLogger).addToActivity(activity)
    }

    /**
     * Shared error handler for the result stream: it prints the stack trace and does not call the
     * callback.
     */
    object ErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            t.printStackTrace()
        }
    }
}
