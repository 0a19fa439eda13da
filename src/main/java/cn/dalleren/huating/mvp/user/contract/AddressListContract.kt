/*
 * Declares the paged address list: the presenter asks for a page, and the model returns that
 * page's addresses in a Response for the view.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.AddressBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface AddressListContract {

    interface Presenter : IPresenter {
        /**
         * pageSize defaults to 20 here, but the model's method has no default, so the presenter
         * must pass it on.
         */
        fun fetchAddressList(page: Int, pageSize: Int = 20)
    }

    interface View : IView {
        /** null: the page failed. */
        fun bindAddressList(data: List<AddressBean>?)
    }

    interface Model : IModel {
        fun fetchAddressList(page: Int, pageSize: Int): Observable<Response<List<AddressBean>>>
    }
}
