/*
 * Fetches the configuration for the about screen. Each call creates an ApiService from the
 * inherited mRetrofit and returns its Observable unchanged.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.ConfigBean
import cn.dalleren.huating.mvp.user.contract.AboutContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class AboutModel : BaseModel(), AboutContract.Model {
    override fun fetchConfig(): Observable<Response<ConfigBean>> {
        return mRetrofit.create(ApiService::class.java).fetchConfig()
    }
}
