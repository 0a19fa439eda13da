/*
 * Submits an exchange code and reports the granted collections through onExchangeSuccess. The
 * request runs on SchedulerProvider's schedulers, is unwrapped by ResponseTransformer.handleResult
 * and is registered through addDispose.
 */
package cn.dalleren.huating.mvp.exchange.presenter

import cn.dalleren.huating.bean.ExchangeResultBean
import cn.dalleren.huating.mvp.exchange.contract.ExchangeContract
import cn.dalleren.huating.mvp.exchange.model.ExchangeModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class ExchangePresenter(view: ExchangeContract.View) :
    BasePresenter<ExchangeContract.Model, ExchangeContract.View>(view), ExchangeContract.Presenter {

    override fun buildModel(): ExchangeContract.Model = ExchangeModel()

    /**
     * The code is sent as given, even when empty. Loading is shown first and hidden only on
     * success. A failure reaches handleError alone, and the view gets no call.
     */
    override fun submitExchange(code: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.submitExchange(code)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<List<ExchangeResultBean>>() {
                override fun onNext(t: List<ExchangeResultBean>) {
                    super.onNext(t)
                    view?.hideLoading()
                    view?.onExchangeSuccess(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
