/*
 * Model that fetches the RelNameInfoBean; the Observable does no work until subscribed, and a
 * fresh service proxy is created on each call.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.bean.RelNameInfoBean
import cn.dalleren.huating.mvp.user.contract.RelNameInfoContract
import cn.dalleren.huating.api.ApiService
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class RelNameInfoModel : BaseModel(), RelNameInfoContract.Model {
    override fun fetchRelNameInfo(): Observable<Response<RelNameInfoBean>> =
        mRetrofit.create(ApiService::class.java).fetchRelNameInfo()
}
