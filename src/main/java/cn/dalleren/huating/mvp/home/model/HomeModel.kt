/*
 * Passes the home screen's four requests straight to the ApiService methods of the same names and
 * returns each Observable of a Response unchanged. HomePresenter adds the scheduling and
 * unwrapping.
 */
package cn.dalleren.huating.mvp.home.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.bean.GoodsCatBean
import cn.dalleren.huating.bean.GoodsItemBean
import cn.dalleren.huating.mvp.home.contract.HomeContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class HomeModel: BaseModel(), HomeContract.Model {
    /**
     * This is a getter, so each access calls mRetrofit.create again and no service proxy is kept
     * between requests.
     */
    private val api get() = mRetrofit.create(ApiService::class.java)

    override fun fetchBanner(): Observable<Response<List<BannerBean>>> = api.fetchBanner()

    override fun fetchRecommendGoods(): Observable<Response<List<GoodsItemBean>>> = api.fetchRecommendGoods()

    override fun fetchGoodsCat(): Observable<Response<List<GoodsCatBean>>> = api.fetchGoodsCat()

    /**
     * page and pageSize are forwarded as given, with no range check here.
     */
    override fun fetchGoodsList(goodsCatId: String, page: Int, pageSize: Int): Observable<Response<List<GoodsItemBean>>> =
        api.fetchGoodsList(goodsCatId, page, pageSize)
}
