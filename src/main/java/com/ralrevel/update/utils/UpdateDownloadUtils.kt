/*
 * Downloads the update package with the system DownloadManager, reports progress and installs the
 * result when the completion broadcast arrives. startDownload enqueues the request and keeps its
 * id in the shared TimeHolder.downloadId, which queryProgress, cancelDownload and the receiver all
 * read, so one download is tracked at a time. registerCompleteListener must be called for
 * installation to happen. On a successful finish of the tracked id, the receiver notifies the
 * listener, unpacks a zip package, installs the apk and unregisters itself.
 */
package com.ralrevel.update.utils

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.ralrevel.update.model.ProgressListener
import com.ralrevel.update.model.UpdateInfo
import com.ralrevel.update.model.Constants.TimeHolder
import java.io.File

@SuppressLint("Range")
class UpdateDownloadUtils(val context: Context, var apkFile: File?, val info: UpdateInfo) {

    private lateinit var downloadManager: DownloadManager
    private var isReceiverRegistered=false

    var completeListener: ProgressListener?=null

    // A zip package is extracted first; the apk inside it is installed instead
    private fun prepareAndInstall(){
        if (info.updateUrlText.endsWith("zip")){
            val path=apkFile?.absolutePath?:""
            // The last four characters are dropped, e.g. "pkg.zip" becomes "pkg", which is
            // extracted into the cache dir plus "/download/pkg" and installed from
            // "/download/pkg/pkg.apk" there.
            val fileName = FileUtils.getFileName(info.updateUrlText).let { it.substring(0, it.length - 4) }
            // The cast throws ClassCastException unless context is a FragmentActivity.
            val zipCachePath=ApkUtils.getCacheDirPath(context as androidx.fragment.app.FragmentActivity)+"/download"+"/"+fileName
            FileUtils.unzip(context,path,zipCachePath)
            apkFile = File("$zipCachePath/$fileName.apk")
        }

        // For a non-zip URL the downloaded file itself is installed; nothing happens if apkFile is
        // null.
        apkFile?.let {
            ApkUtils.installApk(context,it)
        }
    }


    init {
        initDownloadManager()
    }

    private fun initDownloadManager() {
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    fun startDownload(activity: androidx.fragment.app.FragmentActivity, info: UpdateInfo, apkFile: File) {
        val downloadUrl = info.updateUrlText

        // An empty URL shows a toast and returns without enqueueing, so downloadId keeps its old
        // value.
        if (downloadUrl.isNullOrEmpty()){
            showToast("更新信息配置错误")
            return
        }

        // Fetched again from the activity, replacing the manager obtained in init.
        downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // The parameter apkFile is the download target, while prepareAndInstall works from the
        // apkFile property.
        val request = DownloadManager.Request(Uri.parse(downloadUrl))
            .setTitle("车300更新")
            .setDestinationUri(Uri.fromFile(apkFile))
        TimeHolder.downloadId = downloadManager.enqueue(request) // 启动下载并获取下载ID

    }

    fun queryProgress(): IntArray {
        // Every entry stays -1 when no row matches the id, e.g. after cancelDownload has reset it
        // to -1.
        val progress = intArrayOf(-1, -1, -1) // [总大小, 当前进度, 状态]
        val query = DownloadManager.Query().setFilterById(TimeHolder.downloadId)
        var cursor: Cursor? = null
        try {
            cursor = downloadManager.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                progress[0] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                progress[1] = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                progress[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            }
        } finally {
            // The finally block closes the cursor even if a column lookup throws.
            cursor?.close()
        }
        return progress
    }

    fun registerCompleteListener(onDownloadCompleted: ProgressListener) {
        // This flag makes unregisterCompleteListener act once per registration, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        isReceiverRegistered=true
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        context.registerReceiver(receiver, filter)
        completeListener = onDownloadCompleted
    }

    fun cancelDownload() {
        // -1L marks no tracked download; resetting it after remove makes a second call do nothing.
        if (TimeHolder.downloadId != -1L) { // 检查当前是否有下载任务正在进行
            downloadManager.remove(TimeHolder.downloadId) // 移除当前下载任务
            TimeHolder.downloadId = -1L // 重置下载ID
        }
    }

    fun unregisterCompleteListener() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false
            context.unregisterReceiver(receiver)
        }

    }
    /**
     * A single receiver instance, so unregisterReceiver gets the same object that was registered.
     */
    private val receiver = DownloadCompleteReceiver()

    inner class DownloadCompleteReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                // The broadcast fires for every DownloadManager completion; the id is -1 when the
                // extra is missing.
                val downloadId = it.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

                val query = DownloadManager.Query()
                query.setFilterById(downloadId)
                val cursor = downloadManager.query(query)

                cursor?.let {
                    if (it.moveToFirst()) {
                        val downloadStatus =
                            it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        val reason = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_REASON))

                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            completeListener?.let {
                                // Only the tracked download triggers the listener and the install;
                                // the listener receives the download id.
                                if (TimeHolder.downloadId==downloadId){
                                    it.onProgress(downloadId)
                                    prepareAndInstall()
                                }
                                // Unregisters after a successful completion while a listener is
                                // set, so installation runs at most once per registration.
                                unregisterCompleteListener()
                            }
                        }
                    }
                }
                cursor?.close()
            }
        }
    }
}
