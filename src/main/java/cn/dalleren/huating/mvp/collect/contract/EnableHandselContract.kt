/*
 * Contract for a paged collection list whose model returns one CollectBean Response and whose view
 * binds a result that may be null.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.CollectBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface EnableHandselContract {

    interface Presenter: IPresenter {
        /**
         * pageSize defaults to 20 here and in the model, so callers may pass only the page.
         */
        fun fetchCollectList(page: Int, pageSize: Int = 20)
    }

    interface View: IView {
        fun bindCollectList(data: CollectBean?)
    }

    interface Model: IModel {
        // 可转赠藏品列表
        fun fetchCollectList(page: Int, pageSize: Int = 20): Observable<Response<CollectBean>>
    }
}
