/*
 * Contract for one order looked up by its order number: the presenter requests it, the model
 * returns an Observable Response of OrderDetailBean, and the view binds a detail that may be null.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.OrderDetailBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface OrderDetailContract {

    interface Presenter: IPresenter {
        fun fetchOrderDetail(orderSN: String)
    }

    interface View: IView {
        fun bindOrderDetail(detailBean: OrderDetailBean?)
    }

    interface Model: IModel {
        fun fetchOrderDetail(orderSN: String): Observable<Response<OrderDetailBean>>
    }
}
