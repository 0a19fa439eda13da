/*
 * Contract for a paged record list filtered by a type string; the model returns the records as an
 * Observable list Response for the view to bind.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.HandselRecordBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

/**
 * Declared as a class, unlike most sibling contracts, though it holds nothing beyond the nested
 * interfaces.
 */
class HandselRecordContract {

    interface Presenter: IPresenter {
        // 藏品转赠记录
        fun fetchHandselRecord(type: String, page: Int, pageSize: Int = 20)
    }

    interface View: IView {
        fun bindHandselRecord(data: List<HandselRecordBean>)
    }

    interface Model: IModel {
        fun fetchHandselRecord(type: String, page: Int, pageSize: Int = 20): Observable<Response<List<HandselRecordBean>>>
    }
}
