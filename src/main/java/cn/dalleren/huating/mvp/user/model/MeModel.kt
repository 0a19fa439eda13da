/*
 * Supplies MeContract's two loads. Each call creates an ApiService from mRetrofit and returns its
 * Observable unchanged.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.user.contract.MeContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class MeModel : BaseModel(), MeContract.Model {
    override fun fetchUserInfo(): Observable<Response<UserInfoBean>> =
        mRetrofit.create(ApiService::class.java).fetchUserInfo()

    /**
     * Calls the endpoint named fetchMyCollectList; the name differs from the contract's method.
     */
    override fun fetchCollectList(page: Int, pageSize: Int): Observable<Response<CollectBean>> =
        mRetrofit.create(ApiService::class.java).fetchMyCollectList(page, pageSize)
}
