/*
 * Drives the home screen's four loads through one private request helper. Each public method
 * passes the model's Observable and a callback that binds the unwrapped data to the view. request
 * applies the schedulers and ResponseTransformer, subscribes, and registers the subscription
 * through addDispose. Only the goods list also passes a failure callback.
 */
package cn.dalleren.huating.mvp.home.presenter

import cn.dalleren.huating.mvp.home.contract.HomeContract
import cn.dalleren.huating.mvp.home.model.HomeModel
import cn.dalleren.huating.util.SystemTimeManager
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.Response
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import io.reactivex.Observable

class HomePresenter(view: HomeContract.View) :
    BasePresenter<HomeContract.Model, HomeContract.View>(view), HomeContract.Presenter {

    override fun buildModel(): HomeContract.Model = HomeModel()

    override fun fetchBanner() = request(mModel?.fetchBanner()) { view?.bindBanner(it) }

    override fun fetchRecommendGoods() = request(mModel?.fetchRecommendGoods()) { view?.bindRecommendGoods(it) }

    override fun fetchGoodsCat() = request(mModel?.fetchGoodsCat()) { view?.bindGoodsCat(it) }

    /** The list's server time sets the clock its countdowns run on; a failure binds null (re-enables the tabs). */
    override fun fetchGoodsList(goodsCatId: String, page: Int, pageSize: Int) =
        request(mModel?.fetchGoodsList(goodsCatId, page, pageSize), { view?.bindGoodsList(null) }) { list ->
            list.lastOrNull { it.serverTimestamp != null }?.let { SystemTimeManager.setSystemTime(it.serverTimestamp!!) }
            // The clock is set from the last item that has a serverTimestamp. For example,
            // timestamps null, 1000, null, 1200 give 1200. If no item has one, the clock is left
            // as it was. The view is bound after that step.
            view?.bindGoodsList(list)
        }

    /**
     * crossinline is needed because both lambdas are called from inside the anonymous subscriber
     * object. onFail defaults to doing nothing. A null source skips the chain, so neither callback
     * runs.
     */
    private inline fun <reified T> request(
        source: Observable<Response<T>>?, crossinline onFail: () -> Unit = {}, crossinline onData: (T) -> Unit
    ) {
        if (isDestroy) return
        source?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult<T>())
            ?.subscribeWith(object : CustomResourceSubscriber<T>() {
                // T & Any is the definitely non-null form of T, so onData never receives null even
                // when T is nullable.
                override fun onNext(t: T & Any) {
                    super.onNext(t)
                    onData(t)
                }

                override fun onError(exception: ApiException) {
                    // onFail runs before handleError, so the view's failure binding happens first.
                    onFail()
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
