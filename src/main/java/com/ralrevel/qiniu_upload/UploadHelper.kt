/*
 * Uploads files to Qiniu storage through one shared instance, first fetching an upload ticket from
 * the app's server when needed. upload either starts a put with the cached ticket, or queues the
 * file in pendingFiles and calls requestToken. Once a ticket arrives, the queue is drained by
 * calling upload again for each entry. While a ticket request is running, uploading is true and
 * new calls only enqueue. pendingTasks maps each started upload's key to its cancellation flag,
 * which cancelUpload and cancelAll set; callbacks run on the main thread.
 */
package com.ralrevel.qiniu_upload

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.privetor.retrofit.RetrofitClient
import com.privetor.retrofit.RetrofitManager
import com.ralrevel.qiniu_upload.data.ApiResult
import com.ralrevel.qiniu_upload.data.UploadFile
import com.ralrevel.basic_utils.JsonUtils
import com.ralrevel.qiniu_upload.util.RequestUtils
import com.ralrevel.qiniu_upload.util.UrlUtils
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Built only by the companion factories; keyPrefix picks the ticket endpoint path and extraParams
 * are added to the ticket request.
 */
class UploadHelper private constructor(
    private val context: Context,
    private val host: String,
    private val keyPrefix: String? = null,
    useLog: Boolean = true,
    private val extraParams: Map<String, String>? = null
) {
    /**
     * Built once in init from the chosen zone configuration and reused for every put.
     */
    private val uploadManager: UploadManager

    /**
     * Last ticket from the server, kept with the file that requested it so later calls can check
     * type, key and expiry against it.
     */
    private var currentToken: UploadTicket? = null
    /**
     * True while a ticket request is in flight; upload calls made then only join the queue.
     */
    private var uploading = false
    /**
     * Keyed by UploadFile.key; an entry lives from when a put starts until its completion handler
     * runs, and upload ignores keys already present.
     */
    private val pendingTasks = ConcurrentHashMap<String, UploadCancellation>()
    /**
     * Insertion-ordered, so the drain restarts waiting files in the order they arrived.
     */
    private val pendingFiles by lazy { LinkedHashMap<UploadFile, UploadCallback?>() }
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    init {
        // Every upload goes over HTTPS to one fixed zone; on a machine that names its own server
        // (JVM property app.server.url) it goes there instead, over plain HTTP.
        val server = System.getProperty("app.server.url")
        val cfg = if (server == null) Configuration.Builder().useHttps(true).zone(FixedZone.zone0).build()
        else Configuration.Builder().useHttps(false).zone(FixedZone(arrayOf(server.substringAfter("://")))).build()
        uploadManager = UploadManager(cfg)

        // The Retrofit client used by requestToken, with body logging and 15-second read and write
        // timeouts, is started here only when useLog is true.
        if (useLog) {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            val client: OkHttpClient = OkHttpClient.Builder()
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
            RetrofitClient(host, interceptors = arrayListOf<Interceptor>(interceptor), client = client).start()
        }
    }

    /**
     * Clearing the last queued file also clears uploading, so new calls start their own ticket
     * request even if one is still in flight.
     */
    fun cancelUpload(uploadFile: UploadFile?) {
        if (uploadFile == null) return
        pendingFiles.remove(uploadFile)
        if (pendingFiles.isEmpty()) {
            uploading = false
        }
        val key = uploadFile.key
        val task = pendingTasks[key]
        // A file still waiting for a ticket has no entry here, so for it only the queue removal
        // applies.
        if (task != null) {
            pendingTasks.remove(key)
            task.cancel()
        }
    }

    /**
     * Flags every running put and empties both maps; queued callbacks are dropped without being
     * called.
     */
    fun cancelAll() {
        uploading = false
        pendingFiles.clear()
        for (task in pendingTasks.values) {
            task.cancel()
        }
        pendingTasks.clear()
    }

    fun upload(uploadFile: UploadFile, callback: UploadCallback?) {
        val key = uploadFile.key
        // Duplicate call for a key whose put is running: logged and dropped, and this callback is
        // never called.
        if (pendingTasks[key] != null) {
            Log.i(TAG, "upload: 任务已添加，忽略本次请求")
            return
        }
        if (uploading) {
            // A second call for a file already queued keeps the first callback.
            if (!pendingFiles.containsKey(uploadFile)) {
                pendingFiles[uploadFile] = callback
            }
            return
        }
        val token = currentToken
        val sameKey = uploadFile.key == token?.uploadFile?.key
        // The ticket is reused only if it is unexpired, has the same type as the file it was
        // fetched for, and either this file is not a video or it has that file's key; e.g. a video
        // with a new key always fetches a fresh ticket.
        if (token != null && (sameKey || !uploadFile.isVideo)
            && uploadFile.type == token.uploadFile.type && !token.isExpired()
        ) {
            val file = uploadFile.file
            val ext = getFileExtension(file)
            // The object name is a dash-free random UUID plus the original extension, e.g.
            // "clip.mp4" gives 32 hex characters followed by ".mp4", placed under the ticket's
            // filePath.
            var fileName = UUID.randomUUID().toString().replace("-", "")
            if (ext.isNotEmpty()) fileName = "$fileName.$ext"
            val filePath = token.filePath + fileName
            val cancellation = UploadCancellation()
            uploadManager.put(file, filePath, token.key, { _, info, response ->
                pendingTasks.remove(key)
                if (info.isOK) {
                    // The key returned in the response is moved into pic, path and url; if the
                    // response lacks it, the locally built filePath is used.
                    val path = response.remove("key") ?: filePath
                    response.put("domain", token.domain)
                    response.put("pic", path)
                    response.put("path", path)
                    response.put("url", token.domain + path)
                    response.put("name", fileName)
                    val json = response.toString()
                    Log.i(TAG, "upload2QiNiu Done: $json")
                    // Posting through mainHandler means callers always receive results on the main
                    // thread.
                    mainHandler.post { callback?.onSuccess(json) }
                } else {
                    Log.i(TAG, "upload2QiNiu Fail: " + info.statusCode + " : " + info.error)
                    mainHandler.post { callback?.onFailure(IOException(info.statusCode.toString() + " : " + info.error)) }
                }
            }, UploadOptions(null, null, false, { _, percent ->
                Log.i(TAG, "upload2QiNiu progress: $percent")
                // percent arrives from the SDK as a Double and is narrowed to Float for
                // onProgress.
                mainHandler.post { callback?.onProgress(percent.toFloat()) }
            }, cancellation))
            // Registering the flag makes later calls for this key return early and lets
            // cancelUpload reach the running put.
            pendingTasks[key] = cancellation
        } else {
            // The file needing a ticket joins the queue first, so the drain below restarts it
            // along with anything queued meanwhile.
            if (!pendingFiles.containsKey(uploadFile)) {
                pendingFiles[uploadFile] = callback
            }
            // With the new ticket stored, the queue is taken and cleared, then each queued file
            // re-enters upload.
            requestToken(uploadFile) {
                // Copied before clearing because each re-entered upload may add files back, e.g. a
                // video with another key starts a new ticket request and later files queue behind
                // it.
                val queued = LinkedHashMap(pendingFiles)
                pendingFiles.clear()
                for ((k, v) in queued) {
                    upload(k, v)
                }
            }
        }
    }

    /**
     * Returns the text after the last dot, or empty when there is none; "a.tar.gz" gives "gz" and
     * ".hidden" gives "hidden".
     */
    private fun getFileExtension(file: File): String {
        val array = file.name.split(".")
        return if (array.size > 1) array[array.size - 1] else ""
    }

    /**
     * Credentials go in first, so an extraParams entry with the same name overrides them.
     */
    private fun buildUploadParams(): Map<String, String> {
        val params = HashMap<String, String>()
        RequestUtils.fillCredentials(context, params)
        extraParams?.let { params.putAll(it) }
        return params
    }

    /**
     * The ticket endpoint is host, after UrlUtils.stripTrailingSlash, followed by keyPrefix, or by
     * the RequestUtils token path when the prefix is null or empty.
     */
    private fun buildKey(): String {
        val path = if (keyPrefix.isNullOrEmpty()) {
            RequestUtils.getTokenPath(context)
        } else {
            keyPrefix
        }
        return UrlUtils.stripTrailingSlash(host) + path
    }

    /**
     * Fields of the triggering file become request parameters. The request runs on an IO thread
     * and its results are handled on the main thread. Success stores the ticket and calls onReady;
     * a business error or request failure fails every queued callback and clears the queue.
     */
    @SuppressLint("CheckResult")
    private fun requestToken(uploadFile: UploadFile, onReady: () -> Unit) {
        // 请求失败时，通知所有等待上传任务
        val notifyFailure: (IOException) -> Unit = { e ->
            for ((_, callback) in pendingFiles) {
                callback?.onFailure(e)
            }
            pendingFiles.clear()
        }
        uploading = true
        RetrofitManager.Builder()
            .params(buildUploadParams())
            .addParam("file_type", uploadFile.fileType.toString())
            .addParam("private", uploadFile.`private`.toString())
            .addParam("expires", uploadFile.time.toString())
            .addParam("private_img_real_url", uploadFile.private_img_real_url.toString())
            .url(buildKey())
            .observable()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { ApiResult(it) }
            .filter {
                // A non-success result stops here and nothing more is emitted, so onReady is never
                // called and the queued files are failed instead.
                val isSuccess: Boolean = it.isSuccess
                if (!isSuccess) {  // 业务逻辑存在错误
                    uploading = false
                    Log.i(TAG, "loadUploadToken: " + it.code + ": " + it.msg)
                    notifyFailure(IOException(it.code.toString() + ": " + it.msg))
                }
                isSuccess
            }
            .map { it.data }
            .subscribe({ response: String? ->
                val domain = JsonUtils.getString(response, "domain")
                val token = JsonUtils.getString(response, "token")
                val key = JsonUtils.getString(response, "path")
                Log.i(TAG, "token loaded")
                currentToken = UploadTicket(domain, token, key, uploadFile)
                // uploading is cleared before onReady, so the re-entered upload calls start puts
                // instead of queueing again.
                uploading = false
                onReady()  // 执行所有上传任务
            }, { throwable: Throwable ->
                uploading = false
                throwable.printStackTrace()
                notifyFailure(IOException(throwable))  // 请求失败时，通知所有等待上传任务
            })
    }

    companion object {
        private const val TAG = "UploadHelper"

        /**
         * Set once and never replaced, so later factory calls return the same object and their
         * host, prefix, useLog and extraParams are ignored.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: UploadHelper? = null

        /**
         * @deprecated 替换为getInstance(Context, String)重载方法
         */
        @Deprecated("替换为getInstance(Context, String)重载方法", ReplaceWith("getInstance(Context, String)"))
        @JvmStatic
        @Synchronized
        fun getInstanceLegacy(application: Application, host: String): UploadHelper {
            // Unlike getOrCreateFull, this stores the Application passed in rather than calling
            // applicationContext.
            return instance ?: UploadHelper(application, host).also {
                instance = it
            }
        }

        @JvmStatic
        @JvmOverloads
        fun getInstance(context: Context, host: String): UploadHelper {
            return getOrCreateFull(context, host)
        }

        @JvmStatic
        @JvmOverloads
        fun getInstanceWithPrefix(context: Context, host: String, prefix: String?): UploadHelper {
            return getOrCreateFull(context, host, prefix)
        }

        @JvmStatic
        @JvmOverloads
        fun getInstanceWithOptions(context: Context, host: String, prefix: String?, useLog: Boolean): UploadHelper {
            return getOrCreateFull(context, host, prefix, useLog)
        }

        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun getOrCreateFull(
            context: Context,
            host: String,
            prefix: String? = null,
            useLog: Boolean = true,
            extraParams: Map<String, String>? = null
        ): UploadHelper {
            // Only the application context is kept, so the shared instance never holds an Activity
            // passed in as context.
            val appCtx = context.applicationContext
            return instance ?: UploadHelper(appCtx, host, prefix, useLog, extraParams).also {
                instance = it
            }
        }
    }
}
