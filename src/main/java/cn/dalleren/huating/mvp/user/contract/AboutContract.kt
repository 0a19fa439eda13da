/*
 * Declares the about screen's single round trip: fetchConfig starts the model's Observable of a
 * ConfigBean, and the view receives it through bindConfig.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.ConfigBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface AboutContract {

    interface Presenter : IPresenter {
        fun fetchConfig()
    }

    interface View : IView {
        fun bindConfig(configBean: ConfigBean)
    }

    interface Model : IModel {
        fun fetchConfig(): Observable<Response<ConfigBean>>
    }
}
