/*
 * Declares one load of a RelNameInfoBean. The presenter starts it, the model returns it in a
 * Response, and the view receives it through bindRelNameInfo, which accepts null.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.RelNameInfoBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface RelNameInfoContract {

    interface Presenter : IPresenter {
        fun fetchRelNameInfo()
    }

    interface View : IView {
        fun bindRelNameInfo(data: RelNameInfoBean?)
    }

    interface Model : IModel {
        fun fetchRelNameInfo(): Observable<Response<RelNameInfoBean>>
    }
}
