/*
 * Presenter for the about screen: fetches the config, unwraps the response and hands the bean to
 * the view, or passes a failure to handleError.
 */
package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.ConfigBean
import cn.dalleren.huating.mvp.user.contract.AboutContract
import cn.dalleren.huating.mvp.user.model.AboutModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class AboutPresenter(view: AboutContract.View) :
    BasePresenter<AboutContract.Model, AboutContract.View>(view), AboutContract.Presenter {

    override fun buildModel(): AboutContract.Model = AboutModel()

    override fun fetchConfig() {
        // Once destroyed, no request is started and the view is not touched.
        if (isDestroy) return
        // If mModel is null the whole chain is skipped; otherwise the returned subscriber is
        // handed to addDispose.
        mModel?.fetchConfig()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<ConfigBean>() {
                override fun onNext(t: ConfigBean) {
                    super.onNext(t)
                    view?.bindConfig(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
