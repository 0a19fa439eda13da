/*
 * Declares two independent loads, the balance and a paged fans list. Each reaches the view through
 * a bind method that accepts null.
 */
package cn.dalleren.huating.mvp.user.contract

import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.TeamFansBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface TeamContract {

    interface Presenter : IPresenter {
        fun fetchBalance()
        /**
         * pageSize defaults to 20; the model's method needs it passed explicitly.
         */
        fun fetchFans(page: Int, pageSize: Int = 20)
    }

    interface View : IView {
        fun bindBalance(balanceBean: BalanceBean?)
        fun bindFansList(data: TeamFansBean?)
    }

    interface Model : IModel {
        fun fetchBalance(): Observable<Response<BalanceBean>>
        fun fetchFans(page: Int, pageSize: Int): Observable<Response<TeamFansBean>>
    }
}
