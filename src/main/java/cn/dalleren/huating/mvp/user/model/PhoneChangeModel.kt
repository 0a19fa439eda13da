/*
 * Model for changing the bound phone: requests an SMS code for the new number, then binds the
 * number with that code; nothing runs until the presenter subscribes.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.PhoneChangeContract
import cn.dalleren.huating.api.ApiService
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class PhoneChangeModel : BaseModel(), PhoneChangeContract.Model {
    /**
     * One service instance shared by both calls, created after BaseModel's constructor has run.
     */
    private val api = mRetrofit.create(ApiService::class.java)

    override fun sendSMS(phone: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>> =
        api.sendSMS(phone, imageCodeID, imageCode)

    override fun bindPhone(phone: String, code: String): Observable<Response<EmptyBean>> = api.bindPhone(phone, code)
}
