/*
 * Model that fetches the user info for SettingContract; each call creates a service proxy and
 * returns the request without subscribing to it.
 */
package cn.dalleren.huating.mvp.user.model

import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.user.contract.SettingContract
import cn.dalleren.huating.api.ApiService
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class SettingModel : BaseModel(), SettingContract.Model {
    override fun fetchUserInfo(): Observable<Response<UserInfoBean>> =
        mRetrofit.create(ApiService::class.java).fetchUserInfo()
}
