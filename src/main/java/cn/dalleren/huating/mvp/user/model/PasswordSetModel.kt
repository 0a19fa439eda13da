/*
 * Model for setting a password: requests an SMS code, then submits that code with the new
 * password, each returned unsubscribed as an Observable.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.PasswordSetContract
import cn.dalleren.huating.api.ApiService
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class PasswordSetModel : BaseModel(), PasswordSetContract.Model {
    /**
     * Built once per model; this initializer runs after BaseModel's constructor, so mRetrofit must
     * already be set there.
     */
    private val api = mRetrofit.create(ApiService::class.java)

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>> =
        api.sendSMS(phone, imageCodeID, imageCode)

    override fun submitPassword(code: String, password: String): Observable<Response<EmptyBean>> =
        api.submitPassword(code, password)
}
