/*
 * Declares the paged withdrawal history. A page number and a size, defaulting to 20, go to the
 * model, and its list is handed to the view.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.WithdrawRecordBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface WithdrawRecordContract {

    interface Presenter : IPresenter {
        fun fetchWithdrawRecord(page: Int, pageSize: Int = 20)
    }

    interface View : IView {
        /**
         * Unlike the nullable list binds elsewhere, this parameter is non-null, so a failed page
         * cannot be shown as null.
         */
        fun bindWithdrawRecord(data: List<WithdrawRecordBean>)
    }

    interface Model : IModel {
        fun fetchWithdrawRecord(page: Int, pageSize: Int): Observable<Response<List<WithdrawRecordBean>>>
    }
}
