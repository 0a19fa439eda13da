package cn.dalleren.huating.mvp.user.presenter

import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.RelNameContract
import cn.dalleren.huating.mvp.user.model.RelNameModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class RelNamePresenter(view: RelNameContract.View) :
    BasePresenter<RelNameContract.Model, RelNameContract.View>(view), RelNameContract.Presenter {

    override fun buildModel(): RelNameContract.Model = RelNameModel()

    override fun submitRelName(name: String, idCard: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.submitRelName(name, idCard)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<EmptyBean>() {
                override fun onNext(t: EmptyBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    view?.onSubmitRelNameSuccess()
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
