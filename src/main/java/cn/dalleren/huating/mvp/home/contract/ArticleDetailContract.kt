/*
 * Declares the presenter, view and model of an article detail screen, keyed by article id.
 * bindArticleDetail takes a nullable bean, so an implementation may pass null on failure.
 */
package cn.dalleren.huating.mvp.home.contract

import cn.dalleren.huating.bean.ArticleDetailBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface ArticleDetailContract {

    interface Presenter : IPresenter {
        fun fetchArticleDetail(articleID: String)
    }

    interface View : IView {
        fun bindArticleDetail(articleDetail: ArticleDetailBean?)
    }

    interface Model : IModel {
        fun fetchArticleDetail(articleID: String): Observable<Response<ArticleDetailBean>>
    }
}
