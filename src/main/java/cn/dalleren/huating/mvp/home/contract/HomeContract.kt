/*
 * Declares the home screen's four loads: banner, recommended goods, categories and a paged goods
 * list. The model returns Response wrappers, and the view receives nullable lists.
 */
package cn.dalleren.huating.mvp.home.contract

import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.bean.GoodsCatBean
import cn.dalleren.huating.bean.GoodsItemBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface HomeContract {

    interface Presenter: IPresenter {
        fun fetchBanner()
        fun fetchRecommendGoods()
        fun fetchGoodsCat()
        /** goodsCatId "0" lists every category. */
        fun fetchGoodsList(goodsCatId: String, page: Int, pageSize: Int = 20)
    }

    interface View: IView {
        fun bindGoodsCat(data: List<GoodsCatBean?>?)
        fun bindBanner(data: List<BannerBean?>?)
        fun bindRecommendGoods(data: List<GoodsItemBean?>?)
        /** null: the request failed. */
        fun bindGoodsList(data: List<GoodsItemBean?>?)
    }

    interface Model: IModel {
        fun fetchBanner(): Observable<Response<List<BannerBean>>>
        fun fetchRecommendGoods(): Observable<Response<List<GoodsItemBean>>>
        fun fetchGoodsCat(): Observable<Response<List<GoodsCatBean>>>
        fun fetchGoodsList(goodsCatId: String, page: Int, pageSize: Int): Observable<Response<List<GoodsItemBean>>>
    }
}
