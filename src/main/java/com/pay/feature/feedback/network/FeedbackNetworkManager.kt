/*
 * Sends a user's feedback text and contact info with a list of upload names, and once the server
 * returns a feedback id, uploads a log archive and an optional extra file to storage. Each upload
 * runs as a Runnable handed to ThreadManager. The log path is unzipped and zipped again into the
 * cache, getUploadPath asks upLoadFileApi for a PUT URL for a storage path, and putFile streams
 * the file to that URL with OkHttp. Results come back through IFeedbackUploadImg.onUpload once per
 * attempt, and each stage reports start, success and failure codes to FeedbackStats. init must run
 * first, and only failed log uploads are retried after five seconds.
 */
package com.pay.feature.feedback.network

import android.text.TextUtils
import com.pay.feature.feedback.FeedbackApplication
import com.pay.feature.feedback.model.CheckUploadEntity
import com.pay.feature.feedback.model.FeedbackDataEntity
import com.pay.library.base.entity.BaseRequestEntity
import app.feedback.util.FeedbackStats
import common.kit.base.feature.util.ZipUtils
import common.kit.base.net.CommonParams
import common.kit.base.net.http.HttpHelper
import lib.common.base.net.request.RequestListeners
import app.core.log.Logger
import common.kit.tools.android.util.FileUtils
import app.threads.ThreadManager
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Each upload carries its own file and callback through its tasks and retries. Only the retry
 * counters live in this one object, and each new log upload resets them.
 */
object FeedbackNetworkManager {
    private val tag = "FeedbackNetworkManager"

    /**
     * Count delayed retries of getUploadPath and putFile for log uploads. zipFile sets both to 0,
     * a retry task adds 1 before it runs, and a failure posts another retry only while the count
     * is at most 1. So 0 gives a retry at 1, that gives a retry at 2, then it stops: two retries
     * per stage.
     */
    var getUploadPathRetryTime = 0
    var putFileRetryTime = 0

    /**
     * Set by init. host and api must be non-empty for commitFeedback, and host and upLoadFileApi
     * for uploadFile. path is the log archive that commitFeedback uploads after each accepted
     * submit.
     */
    var host: String? = null
    var api: String? = null
    var path: String? = null
    var upLoadFileApi: String? = null

    fun init(host: String, api: String, upLoadFileApi: String, path: String?) {
        this.host = host
        this.api = api
        this.path = path
        this.upLoadFileApi = upLoadFileApi
    }

    /**
     * host, api and upLoadFileApi are unwrapped with !!, so a builder missing any of them throws
     * NullPointerException here; path may stay null.
     */
    fun init(builder: Builder) {
        this.init(builder.host!!, builder.api!!, builder.upLoadFileApi!!, builder.path)
    }

    /**
     * list is changed in place: with an extraFile, its storage name is inserted first, so the
     * caller sees the change.
     */
    fun commitFeedback(des: String, contactInfo: String, list: MutableList<String>, extraFile: File? = null) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(api)) {
            return
        }
        // stateCode1 marks a submit started; the callbacks below report stateCode2 when the server
        // returns data and stateCode3 otherwise.
        FeedbackStats.apply {
            reportPair(
                textKey,
                stateKey,
                stateCode1
            )
        }
        // The id is made up front so the name sent in the list matches the path later requested
        // for the extra file. Both come from randomUploadPath with this id and the same file: id A
        // and clip.mp4 give .../feedback/A.mp4 in both places.
        val extraId = UUID.randomUUID().toString()
        extraFile?.let {
            val extraName = randomUploadPath(extraFile, extraId)
            list.add(0, extraName)
        }
        // No file upload starts until the server accepts the feedback and returns data; a failure
        // or an empty response uploads nothing.
        FeedbackRequest.newFeedbackRequest(
            des,
            contactInfo,
            list,
            object : RequestListeners.Callback<BaseRequestEntity<FeedbackDataEntity>> {
                override fun onResponseFailure(e: Exception, o: Any?) {
                    Logger.error(tag, "onResponseFailure" + e.message)
                    FeedbackStats.apply {
                        reportPair(
                            textKey,
                            stateKey,
                            stateCode3
                        )
                    }
                }

                override fun onResponseSuccess(
                    entity: BaseRequestEntity<FeedbackDataEntity>,
                    o: Any?,
                    isEncryption: Boolean
                ) {
                    val isSuccess = entity.isSuccess
                    if (isSuccess && entity.data != null) {
                        FeedbackStats.apply {
                            reportPair(
                                textKey,
                                stateKey,
                                stateCode2
                            )
                        }
                        val data = entity.data!!
                        Logger.error(tag, "onResponseSuccess" + data.feedback_id + "====path===" + path)

                        // Uploads the log zip at path under the feedback id. The extra file goes
                        // only after that upload reports back, on success or failure, and only
                        // once, though a log retry reports again.
                        uploadFile(false, data.feedback_id, path, object : IFeedbackUploadImg {
                            private var extraStarted = false

                            // zipFile reports a failure when path or the feedback id is empty, so
                            // the extra file still goes.
                            override fun onUpload(isSuccess: Boolean, path: String?) {
                                if (extraStarted) return
                                extraStarted = true
                                // isImg is true, so the extra file goes through uploadImg, gets no
                                // retries and is not deleted after its PUT.
                                extraFile?.let {
                                    uploadFile(
                                        true,
                                        extraId,
                                        extraFile.absolutePath,
                                        object : IFeedbackUploadImg {
                                            override fun onUpload(isSuccess: Boolean, path: String?) {
                                                if (isSuccess) {
                                                    Logger.info(tag, "video upload finish")
                                                }
                                            }
                                        })
                                }
                            }
                        })
                    } else {
                        FeedbackStats.apply {
                            reportPair(
                                textKey,
                                stateKey,
                                stateCode3
                            )
                        }
                    }

                }
            }).sendRequest()
    }

    /**
     * Runs on the thread ThreadManager gives it. isImg picks a direct upload of path, or the
     * unzip, zip and upload of the log archive.
     */
    internal class UploadRetryTask(val isImg: Boolean, val path: String?, val fileId: String?, val upLoadImage: IFeedbackUploadImg?) : Runnable {
        override fun run() {
            if (isImg) {
                uploadImg(path, fileId, upLoadImage)
            } else {
                zipFile(path, fileId, upLoadImage)
            }
        }
    }

    internal class UploadPathRetryTask(val isImg: Boolean, val fileId: String?, val file: File, val upLoadImage: IFeedbackUploadImg?) : Runnable {
        override fun run() {
            // Incremented before the call so the limit check inside getUploadPath counts this
            // retry; at 2 no further retry is posted.
            getUploadPathRetryTime++
            getUploadPath(isImg, fileId, file, upLoadImage)
        }
    }

    internal class PutFileRetryTask(val isImg: Boolean, val urlPut: String, val filename: String, val file: File, val upLoadImage: IFeedbackUploadImg?) :
        Runnable {

        override fun run() {
            // A retry reuses the same urlPut and storage name instead of asking for a new URL.
            putFileRetryTime++
            putFile(isImg, urlPut, filename, file, upLoadImage)
        }

    }

    /**
     * Fails at once on the caller's thread when host or upLoadFileApi is empty. Otherwise the work
     * goes to ThreadManager.execute, and getUploadPath and putFile block on their network calls
     * there.
     */
    fun uploadFile(isImg: Boolean, fileId: String?, path: String?, upLoadImage: IFeedbackUploadImg?) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(upLoadFileApi)) {
            upLoadImage?.onUpload(false, "")
        } else {
            ThreadManager.execute(UploadRetryTask(isImg, path, fileId, upLoadImage))
        }
    }

    /**
     * The file is uploaded as is, without zipping, and an empty path fails before any request.
     * fileId here only names the storage path.
     */
    internal fun uploadImg(path: String?, fileId: String?, upLoadImage: IFeedbackUploadImg?) {
        if (TextUtils.isEmpty(path)) {
            upLoadImage?.onUpload(false, "")
            return
        }
        getUploadPath(true, fileId, File(path), upLoadImage)
    }

    /**
     * path must point at a zip archive. Its entries are unpacked into zip_temp and packed into a
     * new file, and that copy, not the original, is uploaded and later deleted.
     */
    internal fun zipFile(path: String?, feedbackId: String?, upLoadImage: IFeedbackUploadImg?) {
        putFileRetryTime = 0
        getUploadPathRetryTime = 0
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(feedbackId)) {
            upLoadImage?.onUpload(false, "")
            return
        }
        val cacheDir = FeedbackApplication.getInstance()!!.cacheDir
        val destParentDir = cacheDir.absolutePath + File.separator + "zip_temp"
        val destDir = File(destParentDir)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        try {
            // Clears whatever an earlier run left in zip_temp, so only this archive's entries are
            // packed.
            destDir.deleteRecursively()
            FileUtils.unzip(path!!, destDir.absolutePath)
            // The millisecond prefix keeps successive copies apart inside the folder from
            // getCacheDir.
            val zip = File(
                getCacheDir(), System.currentTimeMillis()
                    .toString() + "PLog.zip"
            )
            ZipUtils.zip(destDir.absolutePath, zip.absolutePath)
            FileUtils.delete(destDir.absolutePath)
            if (zip.exists()) {
                Logger.error(tag, "succ zip file ！")
                getUploadPath(false, feedbackId, zip, upLoadImage)
            } else {
                Logger.error(tag, "zip file not exists ！")
                upLoadImage?.onUpload(false, "")
            }
        } catch (e: Exception) {
            Logger.error(tag, "zipFile $e")
            upLoadImage?.onUpload(false, "")
        }
    }

    /**
     * Returns true only on HTTP 200; any other status or an IOException counts as failure. The
     * call is synchronous and blocks the calling thread.
     */
    internal fun putFile(isImg: Boolean, urlPut: String, filename: String, file: File, upLoadImage: IFeedbackUploadImg?): Boolean {
        val requestBody: RequestBody = object : RequestBody() {
            override fun contentLength(): Long {
                return file.length()
            }

            // Reads the file in 8192-byte chunks and emits after each, so it is not loaded into
            // memory at once; contentLength gives the full size up front.
            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = Okio.source(file)
                    var readCount: Long
                    while (source!!.read(sink.buffer(), 8192L).also { readCount = it } != -1L) {
                        sink.emit()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    Util.closeQuietly(source)
                }
            }

            // No content type is sent with the PUT.
            override fun contentType(): MediaType? {
                return null
            }
        }
        // key tags every stats event of this upload as image or log.
        val key: String? = if (isImg) {
            FeedbackStats.imageKey
        } else {
            FeedbackStats.logKey
        }
        FeedbackStats.apply {
            reportEvent(
                fileKey,
                stateKey,
                stateCode1,
                typeKey,
                key
            )
        }
        val request: Request = Request.Builder().url(urlPut).put(requestBody).build()
        // A new client is built for each call, and HttpHelper.configure gets the builder after
        // these timeouts are set. The long write timeout allows time for large files.
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        builder.connectTimeout(60, TimeUnit.SECONDS)//设置连接超时时间
        builder.readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
        builder.writeTimeout(300, TimeUnit.SECONDS)//设置写入超时时间
        HttpHelper.getInstance().configure(builder)
        val client = builder.build()
        try {
            val response: Response? = client.newCall(request).execute()
            // Only the status code is read, so the body is closed at once.
            response?.close()
            if (response != null && response.code() == 200) {
                Logger.info(tag, "succ put PLog file! $urlPut")
                // Only the log zip is deleted, since it is a temporary copy; an image is the
                // caller's own file.
                if (!isImg) {
                    file.delete()
                }
                // filename is the storage path chosen in getUploadPath, not the local file name.
                upLoadImage?.onUpload(true, filename)
                FeedbackStats.apply {
                    reportEvent(
                        fileKey,
                        stateKey,
                        stateCode2,
                        typeKey,
                        key
                    )
                }
                return true
            }
        } catch (e: IOException) {
            Logger.error(tag, "putFile $e")
        }
        // The PUT is retried after 5 seconds only for logs. The failure callback below still fires
        // for this attempt, so listeners get one report per try.
        if (!isImg && putFileRetryTime <= 1) {
            ThreadManager.postDelayed("", PutFileRetryTask(isImg, urlPut, filename, file, upLoadImage), 5000L)
        }
        upLoadImage?.onUpload(false, filename)
        FeedbackStats.apply {
            reportEvent(
                fileKey,
                stateKey,
                stateCode3,
                typeKey,
                key
            )
        }
        return false
    }

    /**
     * Asks upLoadFileApi for a PUT URL for a storage path, then hands it to putFile on the same
     * thread.
     */
    internal fun getUploadPath(isImg: Boolean, fileId: String?, file: File, upLoadImage: IFeedbackUploadImg?) {
        val anm = CommonParams.getParams()["anm"] as String?
        val key: String
        var filePath: String
        if (isImg) {
            key = FeedbackStats.imageKey
            filePath = randomUploadPath(file, fileId)
        } else {
            key = FeedbackStats.logKey
            // Log archives always get the fixed name <feedback id>.zip, so a retry asks for the
            // same path.
            filePath = "tmp/recycle/1m/client/upload/$anm/feedback/$fileId.zip"
        }
        try {
            FeedbackStats.reportEvent(
                FeedbackStats.geturlKey,
                FeedbackStats.stateKey,
                FeedbackStats.stateCode1,
                FeedbackStats.typeKey,
                key
            )
            // Blocking Retrofit call. A null data or url_put makes the !! throw inside the try,
            // and that is handled as a failure.
            val call = FeedbackRequestApi.getRequestApi().getUploadTempPath(upLoadFileApi!!, filePath)
            val response: retrofit2.Response<BaseRequestEntity<CheckUploadEntity>> = call.execute()

            if (response.isSuccessful
                && response.body() != null
                && response.body()!!.isSuccess
            ) {
                val urlPut = response.body()!!.data!!.url_put!!
                Logger.info(tag, "succ get upload path!")
                // The geturl success event is reported after putFile returns, so it follows the
                // PUT's own events.
                putFile(isImg, urlPut, filePath, file, upLoadImage)
                FeedbackStats.reportEvent(
                    FeedbackStats.geturlKey,
                    FeedbackStats.stateKey,
                    FeedbackStats.stateCode2,
                    FeedbackStats.typeKey,
                    key
                )
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error(tag, "getUploadPath $e")
        }
        FeedbackStats.apply {
            reportEvent(
                geturlKey,
                stateKey,
                stateCode3,
                typeKey,
                key
            )
        }
        // As in putFile, only log uploads retry, after 5 seconds and at most twice per zipFile
        // run; image uploads fail at once.
        if (!isImg && getUploadPathRetryTime <= 1) {
            ThreadManager.postDelayed(
                "", UploadPathRetryTask(
                    isImg, fileId, file, upLoadImage
                ), 5000L
            )
        }
        upLoadImage?.onUpload(false, filePath)
    }

    /**
     * Uses the external cache when there is one and the internal cache otherwise, and creates the
     * cache subfolder when needed. It holds the zipped log copy until its upload.
     */
    fun getCacheDir(): File {
        var externalCacheDir = FeedbackApplication.getInstance()!!.externalCacheDir
        if (externalCacheDir == null) externalCacheDir = FeedbackApplication.getInstance()!!.cacheDir
        val destDir = File(externalCacheDir!!.absolutePath + File.separator + "cache")
        if (!destDir.exists()) destDir.mkdirs()
        return destDir
    }

    /**
     * Builds a storage path from fileId, or a fresh UUID, and the file's extension. A null file, a
     * name without a dot or one ending in a dot falls back to .png.
     */
    private fun randomUploadPath(file: File?, fileId: String?): String {
        val anm = CommonParams.getParams()["anm"] as String?
        val id = fileId ?: UUID.randomUUID().toString()
        var type: String? = null
        file?.let {
            var name = file.name
            // lastIndexOf keeps only the final extension, so archive.tar.gz gives gz.
            var index = name.lastIndexOf(".")
            type = ""
            if (index >= 0) {
                type = name.substring(index + 1)
            }
        }
        return if (type?.isNotEmpty() == true) {
            "tmp/recycle/1m/client/upload/$anm/feedback/$id.$type"

        } else {
            "tmp/recycle/1m/client/upload/$anm/feedback/$id.png"

        }
    }

    /**
     * Collects settings for init(Builder). Each setter returns the builder for chaining and checks
     * nothing.
     */
    class Builder {
        internal var host: String? = null
        internal var api: String? = null
        internal var upLoadFileApi: String? = null
        internal var path: String? = null
        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun api(api: String): Builder {
            this.api = api
            return this
        }

        fun upLoadFileApi(upLoadFileApi: String): Builder {
            this.upLoadFileApi = upLoadFileApi
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }
    }
}
