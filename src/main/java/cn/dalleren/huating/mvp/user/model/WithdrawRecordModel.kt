/*
 * Model that fetches one page of withdrawal records as a list wrapped in a Response; the page
 * numbering is whatever the caller passes.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.WithdrawRecordBean
import cn.dalleren.huating.mvp.user.contract.WithdrawRecordContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class WithdrawRecordModel : BaseModel(), WithdrawRecordContract.Model {
    override fun fetchWithdrawRecord(page: Int, pageSize: Int): Observable<Response<List<WithdrawRecordBean>>> =
        mRetrofit.create(ApiService::class.java).fetchWithdrawRecord(page, pageSize)
}
