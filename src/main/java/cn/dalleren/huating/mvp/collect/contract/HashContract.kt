/*
 * Contract for loading the hash records of one goods ID, the same pair of calls
 * CollectDetailContract also declares; the model returns an Observable list Response and the view
 * binds a non-null list.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.HashBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

class HashContract {

    interface Presenter: IPresenter {
        // 藏品hash记录
        fun fetchHashList(goodsID: String)
    }

    interface View: IView {
        fun bindHashList(data: List<HashBean>)
    }

    interface Model: IModel {
        fun fetchHashList(goodsID: String): Observable<Response<List<HashBean>>>
    }
}
