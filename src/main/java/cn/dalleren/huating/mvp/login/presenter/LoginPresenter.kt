package cn.dalleren.huating.mvp.login.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.mvp.login.contract.LoginContract
import cn.dalleren.huating.mvp.login.model.LoginModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.Response
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import io.reactivex.Observable

class LoginPresenter(view: LoginContract.View) :
    BasePresenter<LoginContract.Model, LoginContract.View>(view), LoginContract.Presenter {

    override fun buildModel(): LoginContract.Model = LoginModel()

    override fun submitLogin(type: String, phone: String, password: String, code: String) =
        login(phone) { it.submitLogin(type, phone, password, code) }

    override fun bindPhone(token: String, phone: String, code: String) = login(phone) { it.bindPhone(token, phone, code) }

    override fun bindInviteCode(token: String, inviteCode: String) = login("") { it.bindInviteCode(token, inviteCode) }

    /** A step of the login; once it succeeds, the phone it was made with (if any) is the user's cached phone. */
    private fun login(phone: String, request: (LoginContract.Model) -> Observable<Response<LoginInfoBean>>) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.let(request)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<LoginInfoBean>() {
                override fun onNext(t: LoginInfoBean) {
                    view?.hideLoading()
                    if (phone.isNotEmpty()) MMKVUtil.savePhone(phone)
                    view?.loginSuccess(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.sendSMS(phone, imageCodeID, imageCode)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<EmptyBean>() {
                override fun onNext(t: EmptyBean) {
                    view?.hideLoading()
                    view?.onSendSMSSuccess(phone, imageCodeID, imageCode)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
