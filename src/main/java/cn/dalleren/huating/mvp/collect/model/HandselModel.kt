/*
 * Forwards the phone and hash unchanged to ApiService.submitSend through a Retrofit proxy built
 * per call, and returns the Observable without subscribing, so no request runs until the presenter
 * subscribes.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.collect.contract.HandselContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class HandselModel: BaseModel(), HandselContract.Model {
    override fun submitSend(phone: String, hash: String): Observable<Response<EmptyBean>> {
        return mRetrofit.create(ApiService::class.java).submitSend(phone, hash)
    }
}
