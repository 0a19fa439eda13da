/*
 * Declares the MVP contract for a collection detail screen: the presenter takes an ID and asks for
 * the detail and its hash records, the model returns each as an RxJava Observable of a wrapped
 * Response, and the view receives the results.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.HashBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface CollectDetailContract {

    interface Presenter: IPresenter {
        fun fetchCollectDetail(collectID: String)
        fun fetchHashList(goodsID: String)
    }

    interface View: IView {
        /**
         * The detail is nullable, so the view must handle a missing payload.
         */
        fun bindCollectDetail(detailBean: CollectDetailBean?)
        fun bindHashList(data: List<HashBean>)
    }

    interface Model: IModel {
        fun fetchCollectDetail(collectID: String): Observable<Response<CollectDetailBean>>
        fun fetchHashList(goodsID: String): Observable<Response<List<HashBean>>>
    }
}
