package com.wareroom.lib_base.mvp

import com.wareroom.lib_http.HttpManager
import retrofit2.Retrofit

/** A screen's data source on the app's one Retrofit (which sends the stored token: the app sets it going). */
open class BaseModel : IModel {
    protected val mRetrofit: Retrofit = HttpManager.retrofit
}
