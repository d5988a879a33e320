/*
 * Shows an update prompt as a dialog fragment and drives the download, optional unzip and install
 * of the new package. onCreate reads the newInstance arguments, and onCreateView builds the views,
 * sets apkFile in the cache download folder and then creates downloadUtils from it. The main
 * button enters updateState(1), which starts the download and posts ProgressPoller on the
 * main-thread ProgressHandler to move the bar or switch to retry. The completion listener stops
 * polling and shows the install state, and every exit path must remove both polling and the
 * listener.
 */
package com.ralrevel.update.ui

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralrevel.update.R
import com.ralrevel.update.model.ProgressListener
import com.ralrevel.update.model.UpdateInfo
import com.ralrevel.update.model.Constants
import com.ralrevel.update.utils.ApkUtils
import com.ralrevel.update.utils.FileUtils
import com.ralrevel.update.utils.NetworkUtils
import com.ralrevel.update.utils.UpdateDownloadUtils
import com.ralrevel.update.utils.makeGone
import com.ralrevel.update.utils.makeVisible
import com.ralrevel.update.utils.putBooleanArgument
import com.ralrevel.update.utils.putIntArgument
import com.ralrevel.update.utils.putSerializableArgument
import com.ralrevel.update.utils.setSingleClickListener
import com.ralrevel.update.utils.showToast
import java.io.File

/**
 * 显示更新对话框
 */
internal class UpdateDialogFragment() : DialogFragment() {
    companion object {
        const val TAG: String = "UpdateDialogFragment"
        const val ARG_UPDATE_INFO = "update_info"
        const val ARG_TOP_RES_ID = "update_topresid"
        const val ARG_FLOW: String = "update_flow"

        /**
         * All three values go into the fragment arguments rather than fields, so they survive the
         * fragment being recreated; onCreate reads them back under the same keys.
         */
        fun newInstance(
                info: UpdateInfo,
                @DrawableRes topResId: Int,
                flowMode: Boolean
        ): UpdateDialogFragment {
            return UpdateDialogFragment().apply {
                this.putSerializableArgument(ARG_UPDATE_INFO, info)
                this.putIntArgument(ARG_TOP_RES_ID, topResId)
                this.putBooleanArgument(ARG_FLOW, flowMode)
            }
        }
    }

    /**
     * 是否已确认使用流量下载
     */
    private var flowConfirmed: Boolean = false

    /**
     * Header background, replaced in onCreate by the ARG_TOP_RES_ID argument; if arguments exist
     * but lack that key, getInt yields 0.
     */
    @DrawableRes
    private var topResId: Int = R.drawable.sdk_update_bg_head_orange

    /**
     * 是否启用流量模式
     */
    private var flowMode: Boolean = false

    /**
     * 下载回调接口
     */
    private var callback: Callback? = null

    /**
     * 下载管理类
     */
    private lateinit var downloadUtils: UpdateDownloadUtils

    /**
     * 更新对象
     */
    private lateinit var updateInfo: UpdateInfo

    /**
     * Bound to the main looper, so its messages and posted runnables run on the UI thread and may
     * touch the views directly.
     */
    private var progressHandler: ProgressHandler = ProgressHandler()

    /**
     * One instance is reused so that removeCallbacks in stopPolling can find and drop every
     * pending post of it.
     */
    private var progressPoller: ProgressPoller = ProgressPoller()

    /**
     * apk完整路径
     */
    private var apkFile: File? = null

    /**
     * 下载路径
     */
    private var downloadDir: String = ""

    /**
     * 更新对话框控件
     */
    private lateinit var updateButton: TextView
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    private lateinit var installTipView: TextView
    private lateinit var versionView: TextView
    private lateinit var failureView: View
    private lateinit var closeView: View
    private lateinit var backgroundButton: TextView
    private lateinit var progressBar: RoundProgressBar

    /**
     * 当前对话框
     */
    private var updateDialog: Dialog? = null

    /**
     * 更新状态变更回调
     */
    interface Callback {
        /**
         * Called when the user leaves the update flow without installing: close, a confirmed
         * cancel, moving the download to the background, or declining mobile data.
         */
        fun onDismiss()
    }

    /**
     * 添加取消更新按钮
     */
    private fun setupCancelButton(activity: Activity, info: UpdateInfo) {
        // While a download runs, the main button becomes a cancel action that opens a second
        // confirmation dialog. When updateStatusText is 2 the dialog shows descText and confirming
        // only switches to the retry state. Otherwise confirming notifies the callback, cancels
        // the download, stops polling and drops the completion listener. The built dialog is
        // stored through setDialog, and installApk later dismisses that same dialog.
        updateButton.text = "取消更新"
        updateButton.setSingleClickListener {
            val builder = UpdateDialogBuilder(activity).apply {
                setSureText("取消更新")
                setCancelText("返回")
                val message = if (info.updateStatusText == 2) {
                    info.descText
                } else {
                    "您将会在下次打开APP时收到更新提醒"
                }
                setMessage(message)
                setOnSureClickListener { v ->
                    if (info.updateStatusText == 2) {
                        showRetryState()
                    } else {
                        this@UpdateDialogFragment.callback?.onDismiss()
                        downloadUtils.cancelDownload()
                        stopPolling()
                        downloadUtils.unregisterCompleteListener()
                    }
                }
            }
            setDialog(builder.build())
            this@UpdateDialogFragment.getCurrentDialog()?.show()
        }
    }

    /**
     * 文件为zip时对zip文件解压
     */
    private fun prepareApkPath() {
        // Only URLs ending in "zip" are unpacked; for others apkFile keeps the path set in
        // onCreateView. Example: the name "app_2.zip" gives toPath "app_2", is extracted into
        // cache/download/app_2, and apkFile becomes cache/download/app_2/app_2.apk. The substring
        // drops the last four characters, so it relies on the name ending in ".zip".
        if (updateInfo.updateUrlText.endsWith("zip")) {
            val formFile: String = apkFile?.absolutePath ?: ""
            val path = FileUtils.getFileName(updateInfo.updateUrlText)
            val toPath = path.substring(0, path.length - 4)
            activity?.let {
                val unzipDir = ApkUtils.getCacheDirPath(it) + """/download/$toPath"""
                FileUtils.unzip(
                    it,
                    formFile,
                    unzipDir
                )
                apkFile = File("""$unzipDir/${toPath}.apk""")
            }
        }
    }

    /**
     * 初始化下载对象
     */
    private fun initDownloadUtils() {
        // downloadUtils is created only when a context is attached, which is why onDestroy checks
        // isInitialized. It must run after apkFile is set, since that file is passed in here.
        this@UpdateDialogFragment.context?.let {
            downloadUtils = UpdateDownloadUtils(it, apkFile, updateInfo)
        }
    }

    /**
     * 安装Apk
     */
    private fun installApk() {
        // Dismisses the stored confirmation dialog first if it is showing, then hands apkFile to
        // ApkUtils.installApk; nothing happens without a context or a file.
        this@UpdateDialogFragment.context?.let {
            updateDialog?.run {
                if (isShowing) {
                    dismiss()
                }
            }
            apkFile?.let { file ->
                ApkUtils.installApk(it, file)
            }
        }
    }

    /**
     * 彈出流量提示框
     */
    private fun showFlowWarning(activity: Activity) {
        // Asks before downloading over mobile data, adding the formatted size when apkSizeText is
        // set. Confirming sets flowConfirmed and re-enters updateState(1), which then passes the
        // mobile-data check. Cancelling clears the flag, and when updateStatusText is 1 it also
        // ends the flow through the callback. Because the builder is set not cancelable, one of
        // the two buttons must be chosen.
        val builder = UpdateDialogBuilder(activity)
        builder.setSureText("继续")
        builder.setCancelText("取消")
        val message = if (updateInfo.apkSizeText.isNullOrEmpty()) {
            "下载将会耗费流量"
        } else {
            "下载将会耗费${FileUtils.formatFileSize(updateInfo.apkSizeText?.toLong() ?: 0)}流量"
        }
        builder.setMessage(message)
        builder.setOnCancelClickListener { v ->
            flowConfirmed = false
            if (updateInfo.updateStatusText == 1) {
                this@UpdateDialogFragment.callback?.onDismiss()
                downloadUtils.unregisterCompleteListener()
            }
        }
        builder.setOnSureClickListener { v ->
            flowConfirmed = true
            updateState(1)
        }
        builder.setCancelable(false)
        builder.build().show()
    }

    /**
     * 展示下载失败状态
     */
    private fun showRetryState() {
        // Besides showing the failed views, this rebinds the main button so that a retry checks
        // connectivity first and re-enters state 1, or shows a toast when offline.
        updateState(2)
        updateButton.setSingleClickListener { _ ->
            val connected: Boolean =
                    NetworkUtils.isNetworkAvailable(this@UpdateDialogFragment.context)
            if (connected) {
                updateState(1)
            } else {
                showToast("请检查您的网络")
            }
        }
    }

    /**
     * 启动定时器
     */
    private fun startPolling() {
        // Polling starts only when Constants.TimeHolder.downloadId is non-zero.
        if (Constants.TimeHolder.downloadId.toInt() != 0) {
            progressHandler.post(progressPoller)
        }
    }

    /**
     * 取消定时器
     */
    private fun stopPolling() {
        progressHandler.removeCallbacks(progressPoller)
    }

    /**
     *
     * 0. 本地已有安装包 1. 开始下载  2. 下载失败 3. 下载完成
     */
    private fun updateState(state: Int) {
        // State 1 hides close and returns early when offline or when mobile data still needs
        // confirmation. Otherwise it registers the completion listener, resets the views to a 0%
        // bar, swaps in the cancel button, starts the download into apkFile and begins polling.
        when (state) {
            1 -> {
                closeView.makeGone()
                val connected: Boolean =
                        NetworkUtils.isNetworkAvailable(this@UpdateDialogFragment.getContext())
                if (!connected) {
                    showToast("请检查您的网络")
                    return
                }
                // A true flowMode argument skips the prompt entirely; otherwise the prompt appears
                // each time until flowConfirmed is set.
                if (!flowMode && NetworkUtils.isMobileNetwork(this@UpdateDialogFragment.context) && !flowConfirmed) {
                    showFlowWarning(this.getContext() as Activity)
                    return
                }

                // Any callback from this listener is taken as completion: it stops polling and
                // moves to state 3 when apkFile exists.
                downloadUtils.registerCompleteListener(object : ProgressListener {
                    override fun onProgress(progress: Long) {
                        stopPolling()
                        apkFile?.run {
                            updateState(3)
                        }
                    }
                })
                // Only when updateStatusText is 1 can the user send the download to the
                // background. That path dismisses through the callback and stops polling but does
                // not cancel the download.
                if (updateInfo.updateStatusText == 1) {
                    backgroundButton.makeVisible()
                    backgroundButton.setSingleClickListener {
                        callback?.onDismiss()
                        stopPolling()
                    }
                }
                descView.makeGone()
                installTipView.makeGone()
                // 进度条
                progressBar.makeVisible()
                failureView.makeGone()
                progressBar.progress = 0
                titleView.text = "正在下载"
                // The cast throws if the fragment's context is not an Activity.
                val activity = this.getContext() as Activity
                setupCancelButton(activity, updateInfo)

                // startDownload needs both a host activity and apkFile; if either is null, no
                // download is requested here, yet polling still starts.
                val act = this.activity
                act?.run {
                    apkFile?.let {
                        downloadUtils.startDownload(this, updateInfo, it)
                    }
                }
                startPolling()
            }
            // In the failure state, close reappears only when updateStatusText is 1. The download
            // is cancelled and polling stops so the poller cannot overwrite the failed view. The
            // retry listener on the button is set by showRetryState, not here.
            2 -> {
                if (updateInfo.updateStatusText == 1) {
                    closeView.makeVisible()
                }
                backgroundButton.makeGone()
                progressBar.makeGone()
                descView.makeGone()
                installTipView.makeGone()
                failureView.makeVisible()
                updateButton.text = "重新下载"
                titleView.text = "下载失败"
                downloadUtils.cancelDownload()
                stopPolling()
            }
            // State 0 is for a package already on disk: it unzips if needed, binds install to the
            // button and also installs at once without a click.
            0 -> {
                if (updateInfo.updateStatusText == 1) {
                    closeView.makeVisible()
                }
                backgroundButton.makeGone()
                updateButton.text = "立即安装"
                titleView.text = "下载完成"
                descView.makeGone()
                installTipView.makeVisible()
                installTipView.text = "检测到本地已有最新安装包"
                prepareApkPath()
                updateButton.setSingleClickListener {
                    installApk()
                }
                installApk()
            }
            // State 3 is reached from the completion listener. It shows the same install button as
            // state 0 but waits for a click. descView is made visible and then gone, so it ends up
            // hidden.
            3 -> {
                if (updateInfo.updateStatusText == 1) {
                    closeView.makeVisible()
                }
                backgroundButton.makeGone()
                descView.makeVisible()
                progressBar.makeGone()
                updateButton.text = "立即安装"
                titleView.text = "下载完成"
                descView.makeGone()
                installTipView.makeVisible()
                installTipView.text = "请点击立即安装"
                prepareApkPath()
                updateButton.setSingleClickListener {
                    installApk()
                }
            }
        }
    }

    /**
     * 下载进度条handler
     */
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        /**
         * Only messages with what 300, sent by ProgressPoller, are handled. DownloadManager's
         * failed, paused and pending statuses all switch to retry; any other status is treated as
         * a progress update.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 300) {
                val bundle: Bundle = msg.data
                val status: Int = bundle.getInt("downloadStatus")
                if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING) {
                    //下载暂停会进入这里
                    showRetryState()
                } else {
                    //获取进度数据
                    val pro: Long = 100 * bundle.getLong("downloadFile") / bundle.getLong("allFile")
                    // The percent is computed in Long with the multiplication first, e.g. 512 of
                    // 2048 bytes gives 51200 / 2048 = 25. allFile is positive because the poller
                    // only sends a message when the total is above 0.
                    progressBar.progress = pro.toInt()
                }
            }
        }
    }

    /**
     * 定时器
     */
    private inner class ProgressPoller : Runnable {
        /**
         * Reads total bytes, written bytes and status from downloadUtils, and sends a message only
         * once a total is known. It then reposts itself with no delay, so it keeps running on the
         * main thread until stopPolling removes it.
         */
        override fun run() {
            val msg: Message = Message.obtain()
            val allBytes: Int = downloadUtils.queryProgress()[0]
            val writeBytes: Int = downloadUtils.queryProgress()[1]
            val downloadStatus: Int = downloadUtils.queryProgress()[2]

            if (allBytes > 0) {
                msg.what = 300
                val bundle: Bundle = Bundle()
                bundle.putLong("downloadFile", writeBytes.toLong())
                bundle.putLong("allFile", allBytes.toLong())
                bundle.putInt("downloadStatus", downloadStatus)
                msg.data = bundle
                progressHandler.sendMessage(msg)
            }
            progressHandler.post(progressPoller)
        }
    }

    /**
     * The callback is a plain field and is not put into the arguments, so after recreation it is
     * null and the ?. calls do nothing.
     */
    fun setCallback(callback: Callback) { apply { this.callback = callback } }

    fun getCurrentDialog(): Dialog? { return updateDialog }

    /**
     * Holds the most recent cancel-confirmation dialog; installApk dismisses it before launching
     * the installer.
     */
    fun setDialog(dialog: Dialog?) { apply { this.updateDialog = dialog } }

    /**
     * The fragment has to be created through newInstance, since the lateinit updateInfo is set
     * only here, from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.let {
            this.updateInfo = it.getSerializable(ARG_UPDATE_INFO) as UpdateInfo
            this.topResId = it.getInt(ARG_TOP_RES_ID)
            this.flowMode = it.getBoolean(ARG_FLOW)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window features must be requested before content is set, so the title bar is removed
        // before the view is inflated and returned.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.sdk_update_dialog_update, null)
        closeView = view.findViewById(R.id.sdk_update_close)
        updateButton = view.findViewById(R.id.sdk_update_btn_submit)
        titleView = view.findViewById(R.id.sdk_update_tv_title)
        descView = view.findViewById(R.id.sdk_update_tv_desc)
        installTipView = view.findViewById(R.id.sdk_update_tv_desc2)
        versionView = view.findViewById(R.id.sdk_update_tv_version)
        failureView = view.findViewById(R.id.sdk_update_error)
        backgroundButton = view.findViewById<Button>(R.id.sdk_update_btn_background)
        progressBar = view.findViewById(R.id.sdk_update_progress)

        val headBg = view.findViewById<FrameLayout>(R.id.sdk_update_bg_head)
        headBg.setBackgroundResource(topResId)

        versionView.text = updateInfo.versionText ?: ""

        // Close is hidden when updateStatusText is 2, and the later states show it again only when
        // the value is 1.
        closeView.visibility = if (updateInfo.updateStatusText == 2) View.GONE else View.VISIBLE

        // Tears down as a confirmed cancel does and also dismisses this fragment.
        // dismissAllowingStateLoss avoids the exception a normal dismiss throws after state has
        // been saved.
        closeView.setSingleClickListener {
            callback?.onDismiss()
            downloadUtils.cancelDownload()
            stopPolling()
            dismissAllowingStateLoss()
            downloadUtils.unregisterCompleteListener()
        }
        // Everything that needs the host activity runs here: the download path (cache/download
        // plus the file name from the URL), the texts, the main button, and downloadUtils, which
        // must be created after apkFile.
        activity?.let {
            // 设置下载目录
            downloadDir = ApkUtils.getCacheDirPath(it) + "/download"
            Log.i("updateLog", downloadDir)
            // 文件名
            val filename: String = FileUtils.getFileName(updateInfo.updateUrlText)
            apkFile = File(downloadDir, filename)


            // 文字内容
            if (updateInfo.updateStatusText == 2) {
                // When updateStatusText is 2 the default title and the button text differ. A null
                // or empty titleText falls back to the default.
                val title = if (updateInfo.titleText.isNullOrEmpty()) {
                    "更新提示"
                } else {
                    updateInfo.titleText
                }
                titleView.text = title
                updateButton.text = "立即使用新版本"
                descView.text = updateInfo.descText ?: ""
            } else {
                val title = if (updateInfo.titleText.isNullOrEmpty()) {
                    "更新内容"
                } else {
                    updateInfo.titleText
                }
                titleView.text = title
                updateButton.text = "立即更新"
                descView.text = updateInfo.descText ?: ""
            }
            updateButton.setSingleClickListener {
                updateState(1)
            }
            initDownloadUtils()
        }
        return view
    }

    /**
     * Stops the self-reposting poller so it does not outlive the fragment. The completion listener
     * is removed only when downloadUtils was created.
     */
    override fun onDestroy() {
        stopPolling()
        if (::downloadUtils.isInitialized) {
            downloadUtils.unregisterCompleteListener()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Makes the window background transparent so only the inflated layout is drawn, centres it
        // at wrapped size, and blocks back-press and outside-touch dismissal.
        val dialog = dialog
        dialog?.run {
            val window = this.window
            window?.let {
                // 背景透明
                it.setBackgroundDrawableResource(android.R.color.transparent)
                // 设置宽高
                this@UpdateDialogFragment.activity?.windowManager?.defaultDisplay?.getMetrics(
                    DisplayMetrics()
                )
                val param = it.attributes
                param.gravity = Gravity.CENTER
                param.width = WindowManager.LayoutParams.WRAP_CONTENT
                param.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            setCancelable(false)
            // 设置点击外部无法消失
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Does nothing when the manager is already destroyed. Any exception from show is logged rather
     * than passed on, such as one from committing after state was saved.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            return
        }
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            Log.i(TAG, e.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
