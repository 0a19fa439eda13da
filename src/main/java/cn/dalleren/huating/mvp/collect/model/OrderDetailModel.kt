/*
 * Forwards the order number to ApiService.fetchOrderDetail through a proxy created from the
 * inherited mRetrofit on each call, returning the Observable of the wrapped detail without
 * subscribing or transforming it.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.OrderDetailBean
import cn.dalleren.huating.mvp.collect.contract.OrderDetailContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class OrderDetailModel: BaseModel(), OrderDetailContract.Model {
    override fun fetchOrderDetail(orderSN: String): Observable<Response<OrderDetailBean>> {
        return mRetrofit.create(ApiService::class.java).fetchOrderDetail(orderSN)
    }
}
