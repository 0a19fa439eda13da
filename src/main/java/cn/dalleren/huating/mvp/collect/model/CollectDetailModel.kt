/*
 * Implements the collection detail model by building an ApiService proxy from the inherited
 * mRetrofit on each call and returning its Observable unchanged, so subscribing, threading and
 * error handling are left to the caller.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.mvp.collect.contract.CollectDetailContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class CollectDetailModel: BaseModel(), CollectDetailContract.Model {
    override fun fetchCollectDetail(collectID: String): Observable<Response<CollectDetailBean>> {
        return mRetrofit.create(ApiService::class.java).fetchCollectDetail(collectID)
    }

    /**
     * Same request as HashModel.fetchHashList.
     */
    override fun fetchHashList(goodsID: String): Observable<Response<List<HashBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchHashList(goodsID)
    }
}
