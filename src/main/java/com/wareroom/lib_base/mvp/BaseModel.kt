package com.wareroom.lib_base.mvp

import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.HttpManager
import retrofit2.Retrofit

/** A screen's data source on the app's one Retrofit; every call carries the token MMKVUtil keeps. */
open class BaseModel : IModel {
    protected val mRetrofit: Retrofit = HttpManager.retrofit

    private companion object {
        init {
            HttpManager.tokenProvider = { MMKVUtil.getToken() }
        }
    }
}
