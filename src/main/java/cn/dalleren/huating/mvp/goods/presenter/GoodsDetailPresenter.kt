/*
 * Turns View requests into Model calls and feeds the results back to the View. Each action first
 * checks that the presenter is not destroyed and shows loading. It then runs the Model's
 * Observable through scheduler switching and response unwrapping, subscribes with a
 * CustomResourceSubscriber and registers the subscription through addDispose. Success callbacks
 * hide loading before calling the View, and failures go to the inherited handleError.
 */
package cn.dalleren.huating.mvp.goods.presenter

import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.bean.PayInfoBean
import cn.dalleren.huating.mvp.goods.contract.GoodsDetailContract
import cn.dalleren.huating.mvp.goods.model.GoodsDetailModel
import cn.dalleren.huating.util.SystemTimeManager
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class GoodsDetailPresenter(view: GoodsDetailContract.View) : BasePresenter<GoodsDetailContract.Model, GoodsDetailContract.View>(view),GoodsDetailContract.Presenter {

    override fun buildModel(): GoodsDetailContract.Model {
        return GoodsDetailModel()
    }

    override fun submitOrder(goodsID: String, amount: String) {
        // Once the presenter is destroyed, the call does nothing: no loading indicator is shown
        // and no request is sent.
        if(!isDestroy){
            view?.showLoading()

            mModel?.submitOrder(goodsID,amount)
                ?.compose(SchedulerProvider.getInstance().applySchedulers())
                ?.compose(ResponseTransformer.handleResult())
                ?.subscribeWith(object : CustomResourceSubscriber<OrderResult>() {
                    override fun onError(exception: ApiException) {
                        handleError(exception)
                    }

                    override fun onNext(t: OrderResult) {
                        super.onNext(t)
                        view?.hideLoading()

                        view?.onSubmitOrderSuccess(t)

                    }
                })
                ?.let { addDispose(it) }
        }
    }

    override fun fetchGoodsDetail(goodsID: String) {
        if(!isDestroy){
            view?.showLoading()

            mModel?.fetchGoodsDetail(goodsID)
                ?.compose(SchedulerProvider.getInstance().applySchedulers())
                ?.compose(ResponseTransformer.handleResult())
                ?.subscribeWith(object : CustomResourceSubscriber<GoodsDetailBean>() {
                    override fun onError(exception: ApiException) {
                        // The View first receives null, so bindGoodsDetail must accept a missing
                        // detail; the shared error handling runs afterwards.
                        view?.bindGoodsDetail(null)
                        handleError(exception)
                    }

                    override fun onNext(t: GoodsDetailBean) {
                        super.onNext(t)
                        // A timestamp sent by the server is stored in SystemTimeManager before the
                        // View is bound, so binding sees the new value. A null timestamp leaves
                        // the stored time unchanged.
                        t.serverTimestamp?.let {
                            SystemTimeManager.setSystemTime(it)
                        }

                        view?.hideLoading()

                        view?.bindGoodsDetail(t)

                    }
                })
                ?.let { addDispose(it) }
        }
    }

    override fun submitPay(payType: String, orderSN: String) {
        if(!isDestroy){
            view?.showLoading()

            mModel?.submitPay(payType,orderSN)
                ?.compose(SchedulerProvider.getInstance().applySchedulers())
                ?.compose(ResponseTransformer.handleResult())
                ?.subscribeWith(object : CustomResourceSubscriber<PayInfoBean>() {
                    override fun onError(exception: ApiException) {
                        handleError(exception)
                    }

                    override fun onNext(t: PayInfoBean) {
                        super.onNext(t)
                        view?.hideLoading()

                        // Alipay first, then WeChat H5 pay, then WeChat app pay
                        if(!t.alipayInfoItem.isNullOrEmpty()&&payType=="Alipay"){
                            view?.startAlipay(t.alipayInfoItem!!)
                        }else if(t.wechatInfoItem!=null&&!t.wechatInfoItem!!.h5PayUrl.isNullOrEmpty()&&!t.wechatInfoItem!!.h5Referer.isNullOrEmpty()&&payType=="Wechat"){
                            view?.startWechatH5Pay(t.wechatInfoItem!!.h5Referer!!,t.wechatInfoItem!!.h5PayUrl!!)
                        }else if(t.wechatInfoItem!=null&&!t.wechatInfoItem!!.sign.isNullOrEmpty()&&payType=="Wechat"){
                            view?.startWechatPay(t.wechatInfoItem!!)
                        }else{
                            // This branch is reached when the requested payType has no usable
                            // payload, for example "Alipay" with an empty alipayInfoItem, or any
                            // payType other than "Alipay" or "Wechat".
                            view?.showMessage("获取支付信息失败",true)
                        }

                    }
                })
                ?.let { addDispose(it) }
        }
    }
}
