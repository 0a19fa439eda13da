package com.wareroom.lib_http

import java.io.File
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one OkHttpClient and one Retrofit. Calls to the API host carry the token that
 * [tokenProvider] returns (header `Authorization: Bearer <token>`).
 * The system property [HOSTS_PROPERTY] ("host=address:port,host2=address:port") sends requests for
 * the hosts it names over plain HTTP to that address; unset, requests go where the code says.
 */
object HttpManager {
    const val BASE_URL = "https://api.sample.example/"
    const val HOSTS_PROPERTY = "app.hosts"

    private val apiHost = BASE_URL.toHttpUrl().host

    @JvmStatic
    @Volatile
    var tokenProvider: () -> String? = { null }

    @JvmStatic
    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val builder = request.newBuilder().url(mapHost(request.url))
        val token = tokenProvider()
        if (!token.isNullOrEmpty() && request.url.host == apiHost) {
            builder.header("Authorization", "Bearer $token")
        }
        chain.proceed(builder.build())
    }.build()

    @JvmStatic
    val retrofit: Retrofit = Retrofit.Builder().baseUrl(BASE_URL).client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private fun mapHost(url: HttpUrl): HttpUrl {
        val target = System.getProperty(HOSTS_PROPERTY).orEmpty().split(',')
            .map { it.split('=', limit = 2) }
            .firstOrNull { it.size == 2 && it[0].trim() == url.host }?.get(1)?.trim() ?: return url
        val address = target.substringAfter("://").split(':')
        return url.newBuilder().scheme("http").host(address[0]).port(address.getOrNull(1)?.toInt() ?: 80).build()
    }

    /** Writes [body] to [file], reporting (bytes so far, total bytes; -1 when unknown) after each chunk. */
    @JvmStatic
    fun writeTo(body: ResponseBody, file: File, progress: (Long, Long) -> Unit) {
        val total = body.contentLength()
        var soFar = 0L
        body.byteStream().use { input ->
            file.outputStream().use { out ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    soFar += n
                    progress(soFar, total)
                }
            }
        }
    }
}
