/*
 * Forwards the address editor's three requests to ApiService, building a new service from
 * mRetrofit on every call. Only submitAddress changes its input, turning the Boolean isDefault
 * into a string flag.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.bean.EmptyBean
import cn.dalleren.huating.mvp.user.contract.AddressEditContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class AddressEditModel : BaseModel(), AddressEditContract.Model {
    override fun fetchAddress(addressID: String): Observable<Response<AddressBean>> {
        return mRetrofit.create(ApiService::class.java).fetchAddress(addressID)
    }

    override fun submitAddress(
        id: String, name: String, phone: String, provinceId: String, cityId: String, areaId: String,
        address: String, isDefault: Boolean
    ): Observable<Response<EmptyBean>> {
        // isDefault is sent as "1" when true and "0" when false. All other fields, including id
        // "0" for a new address, pass through as given.
        return mRetrofit.create(ApiService::class.java)
            .submitAddress(id, name, phone, provinceId, cityId, areaId, address, if (isDefault) "1" else "0")
    }

    override fun deleteAddress(addressID: String): Observable<Response<EmptyBean>> {
        return mRetrofit.create(ApiService::class.java).deleteAddress(addressID)
    }
}
