/*
 * Fetches the hashes of one goods and hands them to bindHashList. HandselActivity keeps one of
 * these next to its main presenter to fill its hash picker.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.mvp.collect.contract.HashContract
import cn.dalleren.huating.mvp.collect.model.HashModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class HashPresenter(view: HashContract.View) :
    BasePresenter<HashContract.Model, HashContract.View>(view), HashContract.Presenter {

    override fun buildModel(): HashContract.Model = HashModel()

    /**
     * No loading state is shown. A failure reaches only handleError, so a view that has bound
     * nothing keeps its initial list; in HandselActivity that list is empty.
     */
    override fun fetchHashList(goodsID: String) {
        if (isDestroy) return
        mModel?.fetchHashList(goodsID)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<List<HashBean>>() {
                override fun onNext(t: List<HashBean>) {
                    super.onNext(t)
                    view?.bindHashList(t)
                }

                override fun onError(exception: ApiException) {
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
