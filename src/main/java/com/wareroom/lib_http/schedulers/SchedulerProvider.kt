package com.wareroom.lib_http.schedulers

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Work on the io pool, results on the Android main thread. */
class SchedulerProvider private constructor() {
    fun <T> applySchedulers(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    companion object {
        private val instance = SchedulerProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}
