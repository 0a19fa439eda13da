/*
 * Links the exchange screen, presenter and model. The code goes in through submitExchange, and the
 * model's Response holding a list of ExchangeResultBean reaches the view as a plain list.
 */
package cn.dalleren.huating.mvp.exchange.contract

import cn.dalleren.huating.bean.ExchangeResultBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface ExchangeContract {

    interface Presenter: IPresenter {
        fun submitExchange(code: String)
    }

    interface View: IView {
        /** The collections the code granted. */
        fun onExchangeSuccess(data: List<ExchangeResultBean>)
    }

    interface Model: IModel {
        fun submitExchange(code: String): Observable<Response<List<ExchangeResultBean>>>
    }
}
