/*
 * Declares the main screen's user-info load, where the model returns a Response of UserInfoBean
 * and the view takes a nullable result. bindConfig has no matching presenter or model method here.
 */
package cn.dalleren.huating.mvp.home.contract

import cn.dalleren.huating.bean.ConfigBean
import cn.dalleren.huating.bean.UserInfoBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface MainContract {

    interface Presenter: IPresenter {
        fun fetchUserInfo()
    }

    interface View: IView {
        fun bindConfig(configBean: ConfigBean)
        fun bindUserInfo(data: UserInfoBean?)
    }

    interface Model: IModel {
        fun fetchUserInfo(): Observable<Response<UserInfoBean>>
    }
}
