package com.wareroom.lib_download.http

import com.wareroom.lib_http.HttpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.File
import java.io.IOException

/** File downloads through the app's HTTP client. */
object KCHttpV2 {
    /**
     * Downloads [url] to [filePath] (parent folders created) on the IO dispatcher. [onProgress] gets the
     * bytes so far, the total (-1 when unknown) and the fraction, on the IO thread; [onSuccess] or
     * [onError] run in the caller's context.
     */
    suspend fun download(
        url: String, filePath: String, onError: (Throwable) -> Unit,
        onProgress: (Long, Long, Float) -> Unit, onSuccess: (File) -> Unit
    ) {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val file = File(filePath).apply { parentFile?.mkdirs() }
                HttpManager.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $url")
                    HttpManager.writeTo(response.body!!, file) { soFar, total ->
                        onProgress(soFar, total, if (total > 0) soFar.toFloat() / total else 0f)
                    }
                }
                file
            }
        }
        result.fold(onSuccess, onError)
    }
}
