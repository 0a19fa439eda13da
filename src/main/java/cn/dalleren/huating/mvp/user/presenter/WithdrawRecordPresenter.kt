/*
 * Presenter for withdrawal records: fetches one page, unwraps it into a list and binds it;
 * failures go to handleError without any bind. Nothing starts once destroyed, and a null mModel
 * skips the request.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.WithdrawRecordBean
import cn.dalleren.huating.mvp.user.contract.WithdrawRecordContract
import cn.dalleren.huating.mvp.user.model.WithdrawRecordModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class WithdrawRecordPresenter(view: WithdrawRecordContract.View) :
    BasePresenter<WithdrawRecordContract.Model, WithdrawRecordContract.View>(view), WithdrawRecordContract.Presenter {

    override fun buildModel(): WithdrawRecordContract.Model = WithdrawRecordModel()

    override fun fetchWithdrawRecord(page: Int, pageSize: Int) {
        if (isDestroy) return
        mModel?.fetchWithdrawRecord(page, pageSize)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<List<WithdrawRecordBean>>() {
                override fun onNext(t: List<WithdrawRecordBean>) {
                    // Each page is bound on its own; the presenter keeps no list, so combining
                    // pages is the view's job.
                    view?.bindWithdrawRecord(t)
                }

                override fun onError(exception: ApiException) {
                    // Nothing is bound here, so the view gets no list callback for a failed page.
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
