package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.PasswordSetContract
import cn.dalleren.huating.mvp.user.model.PasswordSetModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.Response
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import io.reactivex.Observable

class PasswordSetPresenter(view: PasswordSetContract.View) :
    BasePresenter<PasswordSetContract.Model, PasswordSetContract.View>(view), PasswordSetContract.Presenter {

    override fun buildModel(): PasswordSetContract.Model = PasswordSetModel()

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String) {
        submit(mModel?.sendSMS(phone, imageCodeID, imageCode)) { view?.onSendSMSSuccess() }
    }

    override fun submitPassword(code: String, password: String) {
        submit(mModel?.submitPassword(code, password)) { view?.onSubmitPasswordSuccess() }
    }

    private fun submit(request: Observable<Response<EmptyBean>>?, onSuccess: () -> Unit) {
        if (isDestroy) return
        view?.showLoading()
        request?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<EmptyBean>() {
                override fun onNext(t: EmptyBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    onSuccess()
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
