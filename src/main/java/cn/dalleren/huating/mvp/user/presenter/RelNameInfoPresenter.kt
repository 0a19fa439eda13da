/*
 * Presenter that fetches the RelNameInfoBean and binds it; on failure it binds null before
 * handleError, so the view can show an empty state. No request starts once destroyed.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.RelNameInfoBean
import cn.dalleren.huating.mvp.user.contract.RelNameInfoContract
import cn.dalleren.huating.mvp.user.model.RelNameInfoModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class RelNameInfoPresenter(view: RelNameInfoContract.View) :
    BasePresenter<RelNameInfoContract.Model, RelNameInfoContract.View>(view), RelNameInfoContract.Presenter {

    override fun buildModel(): RelNameInfoContract.Model = RelNameInfoModel()

    override fun fetchRelNameInfo() {
        // A destroyed presenter starts nothing and binds nothing, not even null.
        if (isDestroy) return
        mModel?.fetchRelNameInfo()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<RelNameInfoBean>() {
                override fun onNext(t: RelNameInfoBean) {
                    super.onNext(t)
                    view?.bindRelNameInfo(t)
                }

                override fun onError(exception: ApiException) {
                    // null tells the view the load ended without data; it comes before
                    // handleError.
                    view?.bindRelNameInfo(null)
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
