/*
 * Loads one article's detail for the view. The model's Observable goes through the shared
 * schedulers, then handleResult unwraps the Response, and a CustomResourceSubscriber binds the
 * bean. The subscription is registered through addDispose.
 */
package cn.dalleren.huating.mvp.home.presenter

import cn.dalleren.huating.bean.ArticleDetailBean
import cn.dalleren.huating.mvp.home.contract.ArticleDetailContract
import cn.dalleren.huating.mvp.home.model.ArticleDetailModel
import com.wareroom.lib_base.mvp.BasePresenter
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider

class ArticleDetailPresenter(view: ArticleDetailContract.View) :
    BasePresenter<ArticleDetailContract.Model, ArticleDetailContract.View>(view), ArticleDetailContract.Presenter {

    override fun buildModel(): ArticleDetailContract.Model = ArticleDetailModel()

    override fun fetchArticleDetail(articleID: String) {
        // Once the presenter is destroyed, no new request is subscribed.
        if (isDestroy) return
        // handleResult turns the Response stream into one of ArticleDetailBean, which matches the
        // subscriber's type. A null mModel skips the whole chain, so nothing is added to
        // addDispose.
        mModel?.fetchArticleDetail(articleID)
            ?.compose(SchedulerProvider.getInstance().applySchedulers())
            ?.compose(ResponseTransformer.handleResult())
            ?.subscribeWith(object : CustomResourceSubscriber<ArticleDetailBean>() {
                override fun onNext(t: ArticleDetailBean) {
                    // super.onNext is kept so the base subscriber's own handling runs before the
                    // view is bound.
                    super.onNext(t)
                    view?.bindArticleDetail(t)
                }

                override fun onError(exception: ApiException) {
                    // On failure only the shared handleError runs; the view gets no bind call.
                    handleError(exception)
                }
            })?.let { addDispose(it) }
    }
}
