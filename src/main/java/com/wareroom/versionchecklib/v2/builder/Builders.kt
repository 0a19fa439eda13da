/*
 * Runs an update check and APK download. RequestVersionBuilder turns its URL, params and headers
 * into a GET Call on HttpManager's shared client. request() returns a DownloadBuilder whose
 * executeMission adds it to AllenVersionChecker.missions, runs the call on a worker thread and
 * hands the body to the listener on the main thread. A returned UIData leads to the optional
 * version dialog, then a download into a .part file renamed to the APK name, then the installer
 * intent. Every outcome calls finish(), and cancel() sets a volatile flag that drops callbacks not
 * yet delivered.
 */
package com.wareroom.versionchecklib.v2.builder

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import com.wareroom.lib_http.HttpManager
import com.wareroom.versionchecklib.R
import com.wareroom.versionchecklib.core.http.HttpHeaders
import com.wareroom.versionchecklib.core.http.HttpParams
import com.wareroom.versionchecklib.core.http.HttpRequestMethod
import com.wareroom.versionchecklib.v2.AllenVersionChecker
import com.wareroom.versionchecklib.v2.callback.CustomDownloadingDialogListener
import com.wareroom.versionchecklib.v2.callback.CustomVersionDialogListener
import com.wareroom.versionchecklib.v2.callback.ForceUpdateListener
import com.wareroom.versionchecklib.v2.callback.RequestVersionListener
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/** What the version dialog shows and where the APK is; [versionBundle] reaches the dialog listener as is. */
class UIData private constructor() {
    val versionBundle = Bundle()
    /**
     * Read only by download(), where a null URL becomes an empty string.
     */
    internal var downloadUrl: String? = null
    private var title: String? = null
    private var text: String? = null
    val content: String? get() = text

    fun setDownloadUrl(url: String?) = apply { downloadUrl = url }
    fun setTitle(title: String) = apply { this.title = title }
    fun setContent(content: String?) = apply { text = content }

    companion object {
        @JvmStatic
        fun create() = UIData()
    }
}

/**
 * call() is built inside the worker job, so a malformed URL, including the empty default, throws
 * there and reaches onRequestVersionFailure rather than the caller.
 */
class RequestVersionBuilder internal constructor() {
    private var headers = HttpHeaders()
    private var method = HttpRequestMethod.GET
    private var params = HttpParams()
    private var url = ""
    internal lateinit var listener: RequestVersionListener

    fun setHttpHeaders(headers: HttpHeaders) = apply { this.headers = headers }
    fun setRequestMethod(method: HttpRequestMethod) = apply { this.method = method }
    fun setRequestParams(params: HttpParams) = apply { this.params = params }
    fun setRequestUrl(url: String) = apply { this.url = url }
    /**
     * The DownloadBuilder gets this builder and no UIData; the listener is set before it is
     * returned, so executeMission can always read it.
     */
    fun request(listener: RequestVersionListener) = DownloadBuilder(this, null).also { this.listener = listener }

    internal fun call(): Call {
        val query = url.toHttpUrl().newBuilder().apply { params.forEach { (k, v) -> addQueryParameter(k, "$v") } }
        // Using HttpManager.client applies its host mapping and adds the bearer token only for the
        // API host; the GET carries no body.
        return HttpManager.client.newCall(Request.Builder().url(query.build()).headers(headers.toHeaders())
            .method(method.name, null).build())
    }
}

/**
 * One mission: the version request (when built by [RequestVersionBuilder.request]), the version dialog,
 * the download into the app's files with the downloading dialog, then the system installer.
 * Network work runs on a worker thread; listeners and dialogs run on the main thread.
 */
class DownloadBuilder internal constructor(private val request: RequestVersionBuilder?, private var uiData: UIData?) {
    private var versionDialog: CustomVersionDialogListener? = null
    private var downloadingDialog: CustomDownloadingDialogListener? = null
    private var forceUpdate: ForceUpdateListener? = null
    private var apkName: String? = null
    private var forceRedownload = false
    /**
     * Latest dialog put on screen, dismissed by cancel().
     */
    private var shown: Dialog? = null
    private val main = Handler(Looper.getMainLooper())
    /**
     * Written on the worker in fetch() and read by cancel() on the main thread, hence volatile.
     */
    @Volatile private var call: Call? = null
    @Volatile private var cancelled = false

    fun setCustomVersionDialogListener(listener: CustomVersionDialogListener) = apply { versionDialog = listener }
    fun setCustomDownloadingDialogListener(listener: CustomDownloadingDialogListener) = apply { downloadingDialog = listener }
    fun setForceUpdateListener(listener: ForceUpdateListener) = apply { forceUpdate = listener }
    fun setApkName(name: String) = apply { apkName = name }

    /** false: an APK of the same name already downloaded is installed without downloading again. */
    fun setForceRedownload(force: Boolean) = apply { forceRedownload = force }

    /** Accepted for callers; there is no download service here: the download runs on a worker thread. */
    fun setRunOnForegroundService(foreground: Boolean) = this

    /**
     * Without a RequestVersionBuilder the mission goes straight to download with the UIData given
     * to downloadOnly.
     */
    fun executeMission(context: Context) {
        AllenVersionChecker.missions += this
        val request = request ?: return download(context)
        // A non-2xx answer throws in fetch(), so only a successful body reaches the listener.
        work({ fetch(request.call()) { it.body!!.string() } }, { body ->
            uiData = request.listener.onRequestVersionSuccess(this, body)
            // A null UIData means no update: the mission ends without any dialog.
            uiData?.let { ask(context, it) } ?: finish()
        }, { e ->
            finish()
            request.listener.onRequestVersionFailure(e.message)
        })
    }

    /**
     * The flag is set first so results already posted by work() or the progress callback are
     * dropped; cancelling the Call makes the worker's execute or read fail, and that failure is
     * dropped too.
     */
    internal fun cancel() {
        cancelled = true
        call?.cancel()
        shown?.dismiss()
        finish()
    }

    private fun finish() {
        AllenVersionChecker.missions -= this
    }

    private fun ask(context: Context, ui: UIData) {
        // Without a version dialog listener the download starts at once.
        val dialog = versionDialog?.getCustomVersionDialog(context, ui) ?: return download(context)
        shown = dialog
        // Fires on cancel(), which btn_left calls, but not on dismiss(), so the submit path skips
        // it.
        dialog.setOnCancelListener {
            finish()
            forceUpdate?.onShouldForceUpdate()
        }
        dialog.findViewById<View>(R.id.btn_left)?.setOnClickListener { dialog.cancel() }
        // dismiss rather than cancel, so the force-update listener is not told.
        dialog.findViewById<View>(R.id.btn_submit)?.setOnClickListener {
            dialog.dismiss()
            download(context)
        }
        dialog.show()
    }

    private fun download(context: Context) {
        val ui = uiData ?: return finish()
        val url = ui.downloadUrl.orEmpty()
        // getExternalFilesDir returns null when shared storage is unavailable; internal files are
        // used then.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val file = File(dir, apkName ?: url.substringAfterLast('/'))
        val dialog = downloadingDialog?.getCustomDownloadingDialog(context, 0, ui)?.also { shown = it; it.show() }
        // Starts at -1 so the first computed percentage, even 0, is posted; only touched on the
        // worker.
        var percent = -1
        work({
            // An existing file is reused unless forceRedownload; the .part step in save() keeps a
            // half download from looking complete here.
            if (forceRedownload || !file.exists()) save(url, file) { soFar, total ->
                val now = if (total > 0) (soFar * 100 / total).toInt() else 0
                // Posting only on change caps UI updates at one per percentage point.
                if (now != percent && dialog != null) main.post { if (!cancelled) downloadingDialog!!.updateUI(dialog, now, ui) }
                percent = now
            }
        }, {
            dialog?.dismiss()
            finish()
            // NEW_TASK lets a non-Activity context start the installer.
            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), APK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }, { e ->
            dialog?.dismiss()
            finish()
            Log.w("AllenVersionChecker", "download failed: $url", e)
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show()
        })
    }

    /** Writes [url] to a part file, then moves it to [file]. */
    private fun save(url: String, file: File, progress: (Long, Long) -> Unit) {
        // e.g. app.apk downloads to app.apk.part; the parent directory is created first.
        val part = File(file.path + ".part").apply { parentFile?.mkdirs() }
        fetch(HttpManager.client.newCall(Request.Builder().url(url).build())) { response ->
            HttpManager.writeTo(response.body!!, part, progress)
        }
        // A failed rename takes the download failure path.
        if (!part.renameTo(file)) throw IOException("cannot write $file")
    }

    /**
     * Storing the call lets cancel() reach whichever request is running; execute blocks the worker
     * and use closes the response.
     */
    private fun <T> fetch(call: Call, read: (okhttp3.Response) -> T): T {
        this.call = call
        return call.execute().use { if (it.isSuccessful) read(it) else throw IOException("HTTP ${it.code}") }
    }

    /**
     * The job runs on a new thread and any Throwable is captured, so both outcomes are posted to
     * the main thread, where a cancelled mission ignores them.
     */
    private fun <T> work(job: () -> T, done: (T) -> Unit, failed: (Throwable) -> Unit) = thread {
        val result = runCatching(job)
        main.post { if (!cancelled) result.fold(done, failed) }
    }

    private companion object {
        const val APK = "application/vnd.android.package-archive"
    }
}
