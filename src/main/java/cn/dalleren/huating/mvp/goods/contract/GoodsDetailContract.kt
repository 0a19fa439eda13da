/*
 * Splits the goods detail screen into three roles. The Model returns RxJava Observables of wrapped
 * responses for loading goods, placing an order and requesting payment data. The Presenter exposes
 * the same three actions without return values. The View receives results through callbacks, with
 * one callback for each payment route.
 */
package cn.dalleren.huating.mvp.goods.contract

import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.bean.WechatInfoItem
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface GoodsDetailContract {

    interface View : IView{
        fun bindGoodsDetail(goodsDetail: GoodsDetailBean?)
        fun onSubmitOrderSuccess(data: OrderResult?)
        fun startAlipay(alipayInfo:String)
        /**
         * The first argument is the referer header value; the second is the page URL to open.
         */
        fun startWechatH5Pay(header:String,url:String)
        fun startWechatPay(wechatInfo: WechatInfoItem)
    }

    interface Presenter : IPresenter {
        fun fetchGoodsDetail(goodsID: String)
        fun submitOrder(goodsID:String,amount:String)
        fun submitPay(payType:String,orderSN:String)
    }

    interface Model : IModel {
        fun fetchGoodsDetail(goodsID: String): Observable<Response<GoodsDetailBean>>
        fun submitOrder(goodsID: String,amount:String): Observable<Response<OrderResult>>
        fun submitPay(payType:String,orderSN:String): Observable<Response<PayInfoBean>>
    }
}
