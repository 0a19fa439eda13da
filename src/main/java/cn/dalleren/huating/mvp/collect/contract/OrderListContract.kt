/*
 * Contract for an order list filtered by status and paged, plus payment of a single order. Payment
 * yields a PayInfoBean, and the view offers three ways to start paying (wechat H5, Alipay and
 * wechat app pay), one of which the presenter starts from that result.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.bean.WechatInfoItem
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface OrderListContract {

    interface Presenter: IPresenter {
        fun fetchOrderList(status: String, page: Int, pageSize: Int = 20)
        fun submitPay(payType: String, orderSN: String)
    }

    interface View: IView {
        /**
         * The list may be null, unlike the non-null lists bound in the hash contracts.
         */
        fun bindOrderList(data: List<OrderItemBean>?)
        fun startWechatH5Pay(header: String, url: String)
        fun startAlipay(alipayInfo: String)
        fun startWechatPay(wechatInfo: WechatInfoItem)
    }

    interface Model: IModel {
        fun fetchOrderList(status: String, page: Int, pageSize: Int = 20): Observable<Response<List<OrderItemBean>>>
        fun submitPay(payType: String, orderSN: String): Observable<Response<PayInfoBean>>
    }
}
