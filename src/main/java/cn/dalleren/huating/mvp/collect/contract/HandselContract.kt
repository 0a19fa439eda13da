/*
 * Contract for submitting a send with a phone number and a hash; the model returns a Response of
 * EmptyBean, and the view is told only of success through onSubmitSendSuccess, with no payload.
 */
package cn.dalleren.huating.mvp.collect.contract

import cn.dalleren.huating.bean.EmptyBean
import com.wareroom.lib_base.mvp.IModel
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.mvp.IView
import com.wareroom.lib_http.response.Response
import io.reactivex.Observable

interface HandselContract {

    interface Presenter: IPresenter {
        fun submitSend(phone: String, hash: String)
    }

    interface View: IView {
        fun onSubmitSendSuccess()
    }

    interface Model: IModel {
        fun submitSend(phone: String, hash: String): Observable<Response<EmptyBean>>
    }
}
