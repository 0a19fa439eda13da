/*
 * Loads the user info for the main screen. The request is scheduled, unwrapped to a UserInfoBean
 * by handleResult and bound to the view. Failures go only to handleError. A destroyed presenter or
 * a null model starts nothing.
 */
package cn.dalleren.huating.mvp.home.presenter

import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.home.contract.MainContract
import cn.dalleren.huating.mvp.home.model.MainModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class MainPresenter(view: MainContract.View) :
    BasePresenter<MainContract.Model, MainContract.View>(view), MainContract.Presenter {

    override fun buildModel(): MainContract.Model = MainModel()

    override fun fetchUserInfo() {
        if (isDestroy) return
        mModel?.fetchUserInfo()
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<UserInfoBean>() {
                override fun onNext(t: UserInfoBean) {
                    super.onNext(t)
                    // view is nullable; if it is already gone, the result is dropped.
                    view?.bindUserInfo(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
