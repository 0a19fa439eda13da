/*
 * Declares one submission of a name and ID card number. The model answers an EmptyBean, so the
 * view hears only of success through onSubmitRelNameSuccess.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface RelNameContract {

    interface Presenter : IPresenter {
        fun submitRelName(name: String, idCard: String)
    }

    interface View : IView {
        fun onSubmitRelNameSuccess()
    }

    interface Model : IModel {
        fun submitRelName(name: String, idCard: String): Observable<Response<EmptyBean>>
    }
}
