package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.collect.contract.HandselContract
import cn.dalleren.huating.mvp.collect.model.HandselModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class HandselPresenter(view: HandselContract.View) :
    BasePresenter<HandselContract.Model, HandselContract.View>(view), HandselContract.Presenter {

    override fun buildModel(): HandselContract.Model = HandselModel()

    override fun submitSend(phone: String, hash: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.submitSend(phone, hash)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<EmptyBean>() {
                override fun onNext(t: EmptyBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    view?.onSubmitSendSuccess()
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
