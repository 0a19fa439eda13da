/*
 * Model for withdrawals: reads the balance, requests an SMS code, and submits an amount, method
 * and code. The three calls are independent here; any ordering, such as getting a code before
 * submitting, is left to the presenter and view. The amount stays a String and is sent as given.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.WithdrawContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class WithdrawModel : BaseModel(), WithdrawContract.Model {
    override fun fetchBalance(): Observable<Response<BalanceBean>> =
        mRetrofit.create(ApiService::class.java).fetchBalance()

    override fun sendSMS(mobile: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>> =
        mRetrofit.create(ApiService::class.java).sendSMS(mobile, imageCodeID, imageCode)

    override fun submitWithdraw(amount: String, withdrawWay: String, code: String): Observable<Response<EmptyBean>> =
        mRetrofit.create(ApiService::class.java).submitWithdraw(amount, withdrawWay, code)
}
