/*
 * Model that submits a name and an ID card number and returns the unsubscribed request; the values
 * are passed exactly as given, with no trimming or checks here.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.RelNameContract
import cn.dalleren.huating.api.ApiService
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class RelNameModel : BaseModel(), RelNameContract.Model {
    override fun submitRelName(name: String, idCard: String): Observable<Response<EmptyBean>> =
        mRetrofit.create(ApiService::class.java).submitRelName(name, idCard)
}
