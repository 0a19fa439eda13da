/*
 * Backs the order list screen with two independent requests, each creating its own ApiService
 * proxy from mRetrofit: a status-filtered paged list and a pay submission for one order. Neither
 * call subscribes, so nothing is sent until the presenter does.
 */
package cn.dalleren.huating.mvp.collect.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.mvp.collect.contract.OrderListContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class OrderListModel: BaseModel(), OrderListContract.Model {
    override fun fetchOrderList(status: String, page: Int, pageSize: Int): Observable<Response<List<OrderItemBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchOrderList(status, page, pageSize)
    }

    override fun submitPay(payType: String, orderSN: String): Observable<Response<PayInfoBean>> {
        return mRetrofit.create(ApiService::class.java).submitPay(payType, orderSN)
    }
}
