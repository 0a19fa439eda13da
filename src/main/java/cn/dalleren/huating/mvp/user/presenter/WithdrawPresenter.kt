/*
 * Presenter for withdrawing: loads the balance with its own subscriber, and sends the SMS code
 * request and the withdrawal through submit, whose block tells the view on success. The order of
 * code and withdrawal is left to the view, which supplies the code.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.WithdrawContract
import cn.dalleren.huating.mvp.user.model.WithdrawModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class WithdrawPresenter(view: WithdrawContract.View) :
    BasePresenter<WithdrawContract.Model, WithdrawContract.View>(view), WithdrawContract.Presenter {

    override fun buildModel(): WithdrawContract.Model = WithdrawModel()

    override fun fetchBalance() {
        // A destroyed presenter starts no request; a failure binds nothing and goes to
        // handleError.
        if (isDestroy) return
        mModel?.fetchBalance()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<BalanceBean>() {
                override fun onNext(t: BalanceBean) {
                    view?.bindBalance(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    override fun sendSMS(mobile: String, imageCodeID: String, imageCode: String) =
        submit(mModel?.sendSMS(mobile, imageCodeID, imageCode), EmptyBean::class.java) {
            view?.onSendSMSSuccess()
        }

    override fun submitWithdraw(amount: String, withdrawWay: String, code: String) =
        submit(mModel?.submitWithdraw(amount, withdrawWay, code), EmptyBean::class.java) {
            view?.onWithdrawSuccess()
        }
}
