/*
 * Sends each login request through the inherited submit helper and answers the view. The three
 * calls that return a LoginInfoBean share login, which caches the phone and then calls
 * loginSuccess. sendSMS reports success by echoing its own arguments back.
 */
package cn.dalleren.huating.mvp.login.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.mvp.login.contract.LoginContract
import cn.dalleren.huating.mvp.login.model.LoginModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_base.utils.cache.MMKVUtil
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

class LoginPresenter(view: LoginContract.View) :
    BasePresenter<LoginContract.Model, LoginContract.View>(view), LoginContract.Presenter {

    override fun buildModel(): LoginContract.Model = LoginModel()

    override fun submitLogin(type: String, phone: String, password: String, code: String) =
        login(phone, mModel?.submitLogin(type, phone, password, code))

    override fun bindPhone(token: String, phone: String, code: String) = login(phone, mModel?.bindPhone(token, phone, code))

    /**
     * Passes an empty phone, so binding an invite code leaves the cached phone as it is.
     */
    override fun bindInviteCode(token: String, inviteCode: String) = login("", mModel?.bindInviteCode(token, inviteCode))

    /** A step of the login; once it succeeds, the phone it was made with (if any) is the user's cached phone. */
    private fun login(phone: String, request: Observable<Response<LoginInfoBean>>?) =
        submit(request, LoginInfoBean::class.java) {
            // An empty phone is skipped, so the phone cached by an earlier step stays.
            if (phone.isNotEmpty()) MMKVUtil.savePhone(phone)
            view?.loginSuccess(it)
        }

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String) =
        submit(mModel?.sendSMS(phone, imageCodeID, imageCode), EmptyBean::class.java) {
            // The EmptyBean carries nothing to report, so the request's own arguments are echoed
            // back instead.
            view?.onSendSMSSuccess(phone, imageCodeID, imageCode)
        }
}
