package com.wareroom.lib_http.response

import com.wareroom.lib_http.exception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

object ResponseTransformer {
    /**
     * Unwraps the envelope: a non-success code becomes an [ApiException]; a success without data
     * emits a fresh instance when [T] has a no-arg constructor (EmptyBean endpoints), else fails.
     */
    @JvmStatic
    inline fun <reified T> handleResult(): ObservableTransformer<Response<T>, T> = handleResult(T::class.java)

    @JvmStatic
    fun <T> handleResult(type: Class<T>): ObservableTransformer<Response<T>, T> = ObservableTransformer { upstream ->
        upstream.flatMap { r ->
            val data = r.data ?: type.constructors.firstOrNull { it.parameterCount == 0 }?.newInstance()
            when {
                !r.isSuccess() -> Observable.error(ApiException(r.code, r.message ?: "请求失败"))
                data == null -> Observable.error(ApiException(r.code, "没有数据"))
                else -> Observable.just(type.cast(data)!!)
            }
        }
    }
}
