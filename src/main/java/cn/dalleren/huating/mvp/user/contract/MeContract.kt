/*
 * Declares two independent loads, the user info and the collection list. Each goes from presenter
 * to a model Observable and then to a view bind method that accepts null.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.UserInfoBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface MeContract {

    interface Presenter : IPresenter {
        fun fetchUserInfo()
        /**
         * Paged; pageSize defaults to 20.
         */
        fun fetchCollectList(page: Int, pageSize: Int = 20)
    }

    interface View : IView {
        fun bindUserInfo(data: UserInfoBean?)
        fun bindCollectList(data: CollectBean?)
    }

    interface Model : IModel {
        fun fetchUserInfo(): Observable<Response<UserInfoBean>>
        // 我的藏品
        fun fetchCollectList(page: Int, pageSize: Int): Observable<Response<CollectBean>>
    }
}
