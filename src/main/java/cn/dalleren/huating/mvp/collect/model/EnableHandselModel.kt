/*
 * Passes page and pageSize straight to ApiService.fetchCollectList through a Retrofit proxy
 * created on each call; the default of 20 comes from the contract interface, since a Kotlin
 * override cannot redeclare defaults.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.mvp.collect.contract.EnableHandselContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class EnableHandselModel: BaseModel(), EnableHandselContract.Model {
    override fun fetchCollectList(page: Int, pageSize: Int): Observable<Response<CollectBean>> {
        return mRetrofit.create(ApiService::class.java).fetchCollectList(page, pageSize)
    }
}
