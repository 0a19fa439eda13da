package cn.dalleren.huating.mvp.login.contract

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.LoginInfoBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

/**
 * Signing in and what a new login still owes: a phone (forceBindMobile) and an inviter (bindParent false).
 * Each step answers loginSuccess with the login as it now stands.
 */
interface LoginContract {

    interface View : IView {
        fun onSendSMSSuccess(phone: String, imageCodeID: String, imageCode: String)
        fun loginSuccess(loginInfo: LoginInfoBean)
    }

    interface Presenter : IPresenter {
        /** type: "Passport" (phone, password), "SMS" (phone, SMS code) or "WeChat" (the WeChat auth code). */
        fun submitLogin(type: String, phone: String, password: String, code: String)
        fun sendSMS(phone: String, imageCodeID: String, imageCode: String)
        /** token: the unfinished login's. */
        fun bindPhone(token: String, phone: String, code: String)
        fun bindInviteCode(token: String, inviteCode: String)
    }

    interface Model : IModel {
        fun submitLogin(type: String, phone: String, password: String, code: String): Observable<Response<LoginInfoBean>>
        fun sendSMS(phone: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>>
        fun bindPhone(token: String, phone: String, code: String): Observable<Response<LoginInfoBean>>
        fun bindInviteCode(token: String, inviteCode: String): Observable<Response<LoginInfoBean>>
    }
}
