/*
 * Model with two independent reads: the account balance and one page of fans. Neither call depends
 * on the other, and page and pageSize go to the API untouched, so paging starts wherever the
 * caller's numbering does.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.TeamFansBean
import cn.dalleren.huating.mvp.user.contract.TeamContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class TeamModel : BaseModel(), TeamContract.Model {
    override fun fetchBalance(): Observable<Response<BalanceBean>> =
        mRetrofit.create(ApiService::class.java).fetchBalance()

    override fun fetchFans(page: Int, pageSize: Int): Observable<Response<TeamFansBean>> =
        mRetrofit.create(ApiService::class.java).fetchFans(page, pageSize)
}
