/*
 * Fetches hash records for a goods ID by calling the same ApiService.fetchHashList as
 * CollectDetailModel, through a Retrofit proxy built per call, returning the Observable for the
 * presenter to subscribe to.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.mvp.collect.contract.HashContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class HashModel: BaseModel(), HashContract.Model {
    override fun fetchHashList(goodsID: String): Observable<Response<List<HashBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchHashList(goodsID)
    }
}
