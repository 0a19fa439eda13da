/*
 * Declares a withdrawal flow. It loads the balance, sends an SMS to the given mobile after an
 * image-code check, then submits the amount, the payout way and the SMS code. The amount is a
 * String throughout, and only the balance load returns data to the view.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface WithdrawContract {

    interface Presenter : IPresenter {
        fun fetchBalance()
        fun sendSMS(mobile: String, imageCodeID: String, imageCode: String)
        /** withdrawWay: "alipay" or "wechat". */
        fun submitWithdraw(amount: String, withdrawWay: String, code: String)
    }

    interface View : IView {
        fun bindBalance(balanceBean: BalanceBean?)
        fun onSendSMSSuccess()
        fun onWithdrawSuccess()
    }

    interface Model : IModel {
        fun fetchBalance(): Observable<Response<BalanceBean>>
        fun sendSMS(mobile: String, imageCodeID: String, imageCode: String): Observable<Response<EmptyBean>>
        fun submitWithdraw(amount: String, withdrawWay: String, code: String): Observable<Response<EmptyBean>>
    }
}
