/*
 * Drives an order list screen. It asks the model for a page of orders or for payment data, runs
 * each request through the scheduler and result transformers, and reports the outcome to the view.
 * Any order carrying a server timestamp is passed to SystemTimeManager before the list is bound.
 * Payment replies are routed to one of three view launchers, chosen by the requested pay type and
 * by which reply fields are filled. Both requests stop early once the presenter is destroyed or
 * has no model.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.OrderItemBean
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.mvp.collect.contract.OrderListContract
import cn.dalleren.huating.mvp.collect.model.OrderListModel
import cn.dalleren.huating.util.SystemTimeManager

import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class OrderListPresenter(view:OrderListContract.View) : BasePresenter<OrderListContract.Model, OrderListContract.View>(view), OrderListContract.Presenter{
    override fun fetchOrderList(status:String, page: Int, pageSize: Int) {
        if(isDestroy) return
        // With no model nothing is requested and the view gets no list callback.
        mModel ?: return
        addDispose(mModel!!.fetchOrderList(status,page,pageSize)
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .compose(ResponseTransformer.handleResult())
            .subscribeWith(object : CustomResourceSubscriber<List<OrderItemBean>>(){
                override fun onNext(t: List<OrderItemBean>) {
                    super.onNext(t)
                    if(t.isNotEmpty()){
                        for(bean in t){
                            // Orders without a server timestamp are skipped. When several orders
                            // carry one, each call overwrites the last, so the final such order in
                            // the list sets the time.
                            bean.serverTimestamp ?: continue
                            SystemTimeManager.setSystemTime(bean.serverTimestamp!!)
                        }
                    }
                    // An empty list still reaches the view.
                    view?.bindOrderList(t)
                }

                override fun onError(exception: ApiException) {
                    // On failure the view gets null instead of a list, and then the error goes to
                    // handleError.
                    view?.bindOrderList(null)
                    handleError(exception)
                }

            }))
    }

    override fun submitPay(payType: String, orderSN: String) {
        if(isDestroy) return
        view?.showLoading()
        mModel ?: return
        addDispose(mModel!!.submitPay(payType,orderSN)
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .compose(ResponseTransformer.handleResult())
            .subscribeWith(object : CustomResourceSubscriber<PayInfoBean>(){
                override fun onNext(t: PayInfoBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    // The branches are tried in order. For "Alipay", a non-empty Alipay order
                    // string is used. For "Wechat", an H5 URL and referer together take precedence
                    // over a signed app payment. For example, "Wechat" with sign set but h5Referer
                    // empty falls through to the third branch.
                    if(!t.alipayInfoItem.isNullOrEmpty() && payType == "Alipay"){
                        view?.startAlipay(t.alipayInfoItem!!)
                    }else if(t.wechatInfoItem != null && !t.wechatInfoItem!!.h5PayUrl.isNullOrEmpty() && !t.wechatInfoItem!!.h5Referer.isNullOrEmpty() && payType == "Wechat"){
                        view?.startWechatH5Pay(t.wechatInfoItem!!.h5Referer!!,t.wechatInfoItem!!.h5PayUrl!!)
                    }else if(t.wechatInfoItem != null && !t.wechatInfoItem!!.sign.isNullOrEmpty() && payType == "Wechat"){
                        view?.startWechatPay(t.wechatInfoItem!!)
                    }else{
                        // Any other combination, including a pay type other than the two literals,
                        // shows a failure message instead of starting a payment.
                        view?.showMessage("获取支付信息失败",true)
                    }
                }

                override fun onError(exception: ApiException) {
                    // Errors go only to handleError, and no payment launcher is called.
                    handleError(exception)
                }

            }))
    }

    /**
     * Returns a new OrderListModel on each call.
     */
    override fun buildModel(): OrderListContract.Model = OrderListModel()

}
