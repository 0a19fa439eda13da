/*
 * Loads one order's detail by its order number. The request runs on SchedulerProvider's
 * schedulers, is unwrapped by ResponseTransformer.handleResult, and its subscription is registered
 * through addDispose.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.OrderDetailBean
import cn.dalleren.huating.mvp.collect.contract.OrderDetailContract
import cn.dalleren.huating.mvp.collect.model.OrderDetailModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class OrderDetailPresenter(view: OrderDetailContract.View) :
    BasePresenter<OrderDetailContract.Model, OrderDetailContract.View>(view), OrderDetailContract.Presenter {

    override fun buildModel(): OrderDetailContract.Model = OrderDetailModel()

    /**
     * Loading is shown before the request and hidden only on success. On failure,
     * bindOrderDetail(null) tells the view there is no detail and handleError takes the exception;
     * hideLoading is not called on that path.
     */
    override fun fetchOrderDetail(orderSN: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.fetchOrderDetail(orderSN)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<OrderDetailBean>() {
                override fun onNext(t: OrderDetailBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    view?.bindOrderDetail(t)
                }

                override fun onError(exception: ApiException) {
                    view?.bindOrderDetail(null)
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
