/*
 * Loads one collection's detail and the hashes of a goods, as two separate Rx requests that share
 * no state and can be called in either order. Each request runs on SchedulerProvider's schedulers.
 * ResponseTransformer.handleResult then turns the stream of Response<T> into a stream of T.
 * Results reach the view through bindCollectDetail and bindHashList, and each subscription is
 * registered through addDispose.
 */
package cn.dalleren.huating.mvp.collect.presenter

import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.mvp.collect.contract.CollectDetailContract
import cn.dalleren.huating.mvp.collect.model.CollectDetailModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class CollectDetailPresenter(view: CollectDetailContract.View) :
    BasePresenter<CollectDetailContract.Model, CollectDetailContract.View>(view), CollectDetailContract.Presenter {

    override fun buildModel(): CollectDetailContract.Model = CollectDetailModel()

    /**
     * The loading state is shown first and is hidden here only on success. On failure the view
     * gets null and handleError takes the exception, and hideLoading is not called on that path.
     */
    override fun fetchCollectDetail(collectID: String) {
        if (isDestroy) return
        view?.showLoading()
        mModel?.fetchCollectDetail(collectID)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<CollectDetailBean>() {
                override fun onNext(t: CollectDetailBean) {
                    super.onNext(t)
                    view?.hideLoading()
                    view?.bindCollectDetail(t)
                }

                override fun onError(exception: ApiException) {
                    view?.bindCollectDetail(null)
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }

    /**
     * Unlike fetchCollectDetail, this shows no loading state. On failure the view gets no call at
     * all, so whatever hash list it already bound stays as it was.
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
