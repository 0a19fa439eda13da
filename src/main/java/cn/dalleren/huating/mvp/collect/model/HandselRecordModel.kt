/*
 * Maps the contract's fetchHandselRecord onto ApiService.fetchSendRecord, passing type, page and
 * pageSize in the same order; the proxy is created from mRetrofit on every call and the Observable
 * is returned unsubscribed.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.mvp.collect.contract.HandselRecordContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class HandselRecordModel: BaseModel(), HandselRecordContract.Model {
    override fun fetchHandselRecord(type: String, page: Int, pageSize: Int): Observable<Response<List<HandselRecordBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchSendRecord(type, page, pageSize)
    }
}
