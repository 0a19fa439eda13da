/*
 * Declares loading, saving and deleting one address. Results come back through three view
 * callbacks. The load answers an AddressBean, while both writes answer an EmptyBean, so their
 * success carries no data.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface AddressEditContract {

    interface Presenter : IPresenter {
        fun fetchAddress(addressID: String)

        /** id "0" adds a new address; areaId is the county's code. */
        fun submitAddress(
            id: String, name: String, phone: String, provinceId: String, cityId: String, areaId: String,
            address: String, isDefault: Boolean
        )

        fun deleteAddress(addressID: String)
    }

    interface View : IView {
        /**
         * The parameter is nullable, so the view must cope with null.
         */
        fun bindAddress(address: AddressBean?)
        fun onSubmitAddressSuccess()
        fun onDeleteSuccess()
    }

    interface Model : IModel {
        fun fetchAddress(addressID: String): Observable<Response<AddressBean>>
        /**
         * isDefault stays a Boolean here; AddressEditModel converts it to the form the server
         * takes.
         */
        fun submitAddress(
            id: String, name: String, phone: String, provinceId: String, cityId: String, areaId: String,
            address: String, isDefault: Boolean
        ): Observable<Response<EmptyBean>>

        fun deleteAddress(addressID: String): Observable<Response<EmptyBean>>
    }
}
