/*
 * Turns every Throwable from an RxJava stream into an ApiException carrying a code and a message,
 * so subscribers handle a single error type.
 */
package com.wareroom.lib_http

import com.google.gson.JsonParseException
import com.wareroom.lib_http.exception.ApiException
import io.reactivex.observers.ResourceObserver
import retrofit2.HttpException
import java.io.IOException

/** An Observer that is also a Disposable; every failure reaches [onError] as an [ApiException]. */
abstract class CustomResourceSubscriber<T> : ResourceObserver<T>() {
    override fun onNext(t: T & Any) {}

    override fun onComplete() {}

    /**
     * Final, so subclasses cannot bypass the mapping. The code is the HTTP status for
     * HttpException, -1 for IOException, -2 for JSON parse errors and -3 for anything else.
     */
    final override fun onError(e: Throwable) {
        onError(
            when (e) {
                is ApiException -> e
                is HttpException -> ApiException(e.code(), "服务器错误(${e.code()})")
                is IOException -> ApiException(-1, "网络连接失败")
                is JsonParseException -> ApiException(-2, "数据解析失败")
                else -> ApiException(-3, e.message ?: e.toString())
            }
        )
    }

    abstract fun onError(exception: ApiException)
}
