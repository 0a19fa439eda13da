/*
 * Fetches one page of addresses by passing page and pageSize straight to
 * ApiService.fetchAddressList, through a service created from mRetrofit on each call.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.mvp.user.contract.AddressListContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class AddressListModel : BaseModel(), AddressListContract.Model {
    override fun fetchAddressList(page: Int, pageSize: Int): Observable<Response<List<AddressBean>>> {
        return mRetrofit.create(ApiService::class.java).fetchAddressList(page, pageSize)
    }
}
