/*
 * Presenter for the team screen with two independent requests: the balance and one page of fans.
 * Each unwraps the response and binds the result; only the fans request binds null on failure, so
 * the list can end its refresh or load-more. Both pass errors to handleError, and neither starts
 * once destroyed.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.TeamFansBean
import cn.dalleren.huating.mvp.user.contract.TeamContract
import cn.dalleren.huating.mvp.user.model.TeamModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class TeamPresenter(view: TeamContract.View) :
    BasePresenter<TeamContract.Model, TeamContract.View>(view), TeamContract.Presenter {

    override fun buildModel(): TeamContract.Model = TeamModel()

    override fun fetchBalance() {
        if (isDestroy) return
        mModel?.fetchBalance()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<BalanceBean>() {
                override fun onNext(t: BalanceBean) {
                    // On failure nothing is bound, so the view keeps its last balance.
                    view?.bindBalance(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    override fun fetchFans(page: Int, pageSize: Int) {
        if (isDestroy) return
        // page and pageSize go to the model unchanged; the presenter keeps no list, so any merging
        // of pages happens in the view.
        mModel?.fetchFans(page, pageSize)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<TeamFansBean>() {
                override fun onNext(t: TeamFansBean) {
                    view?.bindFansList(t)
                }

                override fun onError(exception: ApiException) {
                    // null ends the list's refresh or load-more.
                    view?.bindFansList(null)
                    // Follows the null bind, so the list is reset first.
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
