/*
 * Fetches one page of the user's collections and passes the resulting CollectBean to
 * bindCollectList. page and pageSize go to the model unchanged, with no bounds check. The request
 * runs on SchedulerProvider's schedulers, is unwrapped by ResponseTransformer.handleResult and is
 * registered through addDispose. No loading state is shown.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.mvp.collect.contract.EnableHandselContract
import cn.dalleren.huating.mvp.collect.model.EnableHandselModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class EnableHandselPresenter(view: EnableHandselContract.View) :
    BasePresenter<EnableHandselContract.Model, EnableHandselContract.View>(view), EnableHandselContract.Presenter {

    override fun buildModel(): EnableHandselContract.Model = EnableHandselModel()

    /**
     * Once the presenter is destroyed, no request is sent and the view gets no call.
     */
    override fun fetchCollectList(page: Int, pageSize: Int) {
        if (isDestroy) return
        mModel?.fetchCollectList(page, pageSize)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<CollectBean>() {
                override fun onNext(t: CollectBean) {
                    super.onNext(t)
                    view?.bindCollectList(t)
                }

                override fun onError(exception: ApiException) {
                    // Null tells the list that this page failed, so it stops refreshing.
                    view?.bindCollectList(null)
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
