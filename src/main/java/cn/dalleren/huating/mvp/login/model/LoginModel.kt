/*
 * Forwards the login flow's four calls unchanged to the ApiService methods of the same names.
 * submitLogin, bindPhone and bindInviteCode all answer a LoginInfoBean, so every login step yields
 * the same shape. sendSMS answers an EmptyBean.
 */
package cn.dalleren.huating.mvp.login.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.mvp.login.contract.LoginContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class LoginModel : BaseModel(), LoginContract.Model {
    /**
     * Each access builds a new ApiService from mRetrofit; no proxy is cached.
     */
    private val api get() = mRetrofit.create(ApiService::class.java)

    override fun submitLogin(type: String, phone: String, password: String, code: String): Observable<Response<LoginInfoBean>> =
        api.submitLogin(type, phone, password, code)

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>> =
        api.sendSMS(phone, imageCodeID, imageCode)

    override fun bindPhone(token: String, phone: String, code: String): Observable<Response<LoginInfoBean>> =
        api.bindPhone(token, phone, code)

    override fun bindInviteCode(token: String, inviteCode: String): Observable<Response<LoginInfoBean>> =
        api.bindInviteCode(token, inviteCode)
}
