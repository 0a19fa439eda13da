/*
 * Sends an exchange code by creating the ApiService Retrofit interface from BaseModel's mRetrofit
 * on each call. It returns that call's Observable, and the presenter adds the schedulers and
 * subscribes.
 */
package cn.dalleren.huating.mvp.exchange.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.ExchangeResultBean
import cn.dalleren.huating.mvp.exchange.contract.ExchangeContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class ExchangeModel: BaseModel(), ExchangeContract.Model {
    override fun submitExchange(code: String): Observable<Response<List<ExchangeResultBean>>> {
        return mRetrofit.create(ApiService::class.java).submitExchange(code)
    }
}
