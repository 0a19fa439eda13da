package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.PhoneChangeContract
import cn.dalleren.huating.mvp.user.model.PhoneChangeModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.Response
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import com.wareroom.lib_base.utils.cache.MMKVUtil
import io.reactivex.Observable

class PhoneChangePresenter(view: PhoneChangeContract.View) :
    BasePresenter<PhoneChangeContract.Model, PhoneChangeContract.View>(view), PhoneChangeContract.Presenter {

    override fun buildModel(): PhoneChangeContract.Model = PhoneChangeModel()

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String) {
        submit(mModel?.sendSMS(phone, imageCodeID, imageCode)) { view?.onSendSMSSuccess() }
    }

    override fun bindPhone(phone: String, code: String) {
        submit(mModel?.bindPhone(phone, code)) {
            MMKVUtil.savePhone(phone)
            view?.onBindPhoneSuccess()
        }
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
