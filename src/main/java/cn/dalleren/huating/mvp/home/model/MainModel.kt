/*
 * Fetches the user info for the main screen. Each call creates an ApiService from the inherited
 * mRetrofit and returns its Observable unchanged.
 */
package cn.dalleren.huating.mvp.home.model

import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.home.contract.MainContract
import com.wareroom.lib_base.mvp.BaseModel
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

internal class MainModel: BaseModel(), MainContract.Model {
    override fun fetchUserInfo(): Observable<Response<UserInfoBean>> {
        return mRetrofit.create(ApiService::class.java).fetchUserInfo()
    }
}
