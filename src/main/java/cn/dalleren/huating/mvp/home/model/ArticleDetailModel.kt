/*
 * Fetches one article's detail by id, creating the ApiService interface from BaseModel's mRetrofit
 * on every call. It returns that call's Observable for the presenter to schedule and subscribe.
 */
package cn.dalleren.huating.mvp.home.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.ArticleDetailBean
import cn.dalleren.huating.mvp.home.contract.ArticleDetailContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class ArticleDetailModel : BaseModel(), ArticleDetailContract.Model {
    override fun fetchArticleDetail(articleID: String): Observable<Response<ArticleDetailBean>> {
        return mRetrofit.create(ApiService::class.java).fetchArticleDetail(articleID)
    }
}
