/*
 * Loads one page of gift records and passes the list to bindHandselRecord. The type string chooses
 * sent or received records. The request runs on SchedulerProvider's schedulers, is unwrapped by
 * ResponseTransformer.handleResult and is registered through addDispose.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.mvp.collect.contract.HandselRecordContract
import cn.dalleren.huating.mvp.collect.model.HandselRecordModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class HandselRecordPresenter(view: HandselRecordContract.View) :
    BasePresenter<HandselRecordContract.Model, HandselRecordContract.View>(view), HandselRecordContract.Presenter {

    override fun buildModel(): HandselRecordContract.Model = HandselRecordModel()

    /**
     * HandlesRecordFragment calls this with only type and page, so pageSize comes from the
     * contract's default. On failure only handleError runs, and the list gets no call.
     */
    override fun fetchHandselRecord(type: String, page: Int, pageSize: Int) {
        if (isDestroy) return
        mModel?.fetchHandselRecord(type, page, pageSize)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<List<HandselRecordBean>>() {
                override fun onNext(t: List<HandselRecordBean>) {
                    super.onNext(t)
                    view?.bindHandselRecord(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
